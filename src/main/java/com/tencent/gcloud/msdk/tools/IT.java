/*
 * Gathers static helpers for the SDK's Android side: typed config readers built on a native string
 * lookup, image loading and saving, reads of the channel ID and tracker token from the APK, app
 * and device info, JSON and URL helpers, and navigation back to the game activity. Most helpers
 * reach the current activity through MSDKPlatform.getActivity() and log through MSDKLog instead of
 * throwing. queryBitmap is the one multi-step flow. It decodes local files and content URIs
 * straight away and starts an asynchronous httpGet for each web URL. It then hands the collected
 * map to its callback at most once, from whichever step finishes last.
 */
package com.tencent.gcloud.msdk.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Patterns;

import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.api.MSDKRet;
import com.tencent.gcloud.msdk.core.MSDKInnerCallback;
import com.tencent.gcloud.msdk.tools.apkchannel.v1.ApkExternalInfoTool;
import com.tencent.gcloud.msdk.tools.apkchannel.v2.ApkChannelTool;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：Tools类，用于存放和MSDK业务相关的通用函数方法
 */
public class IT {

    /**
     * String form of the config lookup; the boolean, int and long getConfig overloads below all
     * route through it, passing their default as text.
     */
    public static native String getConfig(String key, String def);

    /**
     * queryBitmap's callback for this expects the body bytes in onNotify and a failure in
     * onResult.
     */
    public static native void httpGet(String url, MSDKInnerCallback callback);

    public static native byte[] getDecryptData(String url, byte[] data);

    public static native boolean getDebugConfig(String key, boolean def);

    public static native void notifyNetworkChanged(int netType);

    public static native String getChannelOpenID();

    public static native void onPluginRetCallback(int domain, MSDKRet ret, String addInfo);

    public static native String getRetMsg(int retCode);

    public static native String createSequenceId();

    public static native void reportNative(String sdkName, String pluginVer, String className, String sdkVer, String level, String errorCode, int linenum, String message, String stacetrace);

    /**
     * Goes through the boolean getConfig, so only the text "1" counts as on, and the default false
     * is passed as "0".
     */
    public static boolean isDebug() {
        return getConfig("MSDK_DEBUG", false);
    }

    /**
     * Must run on a thread with a Looper, since new Handler() binds to the calling thread's looper
     * and throws without one.
     */
    public static void showEnvAlert(String alertString) {
        if (MSDKPlatform.getActivity() == null) {
            MSDKLog.e("MSDKPlatform.getActivity() is null");
        } else {
            // The activity is looked up again when the runnable fires 3000 ms later, so the dialog
            // attaches to whichever activity is current then; the null check above covers only the
            // moment of posting.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(MSDKPlatform.getActivity());
                    dialog.setTitle("提示");
                    dialog.setCancelable(false);
                    dialog.setMessage(alertString);
                    // A null listener makes the button simply dismiss the dialog.
                    dialog.setPositiveButton("确定", null);
                    if (!MSDKPlatform.getActivity().isFinishing()) {    // in case of Activity has been finished
                        dialog.show();
                    }

                }
            }, 3000);
        }
    }

    public static void openDeepLink(String deepLink) {
        Activity activity = MSDKPlatform.getActivity();
        if (activity != null) {
            MSDKLog.d("openDeepLink : " + deepLink);
            Intent webIntent = new Intent(Intent.ACTION_VIEW);
            // The string is parsed as is, and the system picks the app that handles its scheme.
            webIntent.setData(Uri.parse(deepLink));
            activity.startActivity(webIntent);
        } else {
            MSDKLog.e("MSDKPlatform.getActivity() is null");
        }
    }

    /**
     * Sorts keys by String.compareTo, that is by UTF-16 code units, so keys "b", "a", "B" iterate
     * as "B", "a", "b"; a null key fails inside compare.
     */
    public static Map<String, String> getSortableMap() {
        return new TreeMap<>(new Comparator<String>() {
            public int compare(String obj1, String obj2) {
                return obj1.compareTo(obj2);
            }
        });
    }

    /**
     * 批量查询图片（本地文件、网络URL或content URI），所有图片都准备好后通过onNotify一次性回传
     *
     * @param paths = http://192.168.0.1/test.jpg
     *              /storage/emulated/0/Pictures/15066567470000.jpeg
     *              content://media.example/images/1
     */
    public static void queryBitmap(final MSDKInnerCallback<HashMap<String, Bitmap>> callback,
                                   final String... paths) {
        MSDKLog.d("[ " + callback.getInvokeSeqId() + " ] path : " + Arrays.deepToString(paths));
        try {
            final int length = paths.length;
            // Slots 0..length-1 mark each path as ready. The extra slot records that the loop has
            // reached its last path, so a download that finishes early cannot deliver while later
            // web URLs are not yet registered and are still marked ready by default.
            final boolean[] isCanCallbackNow = new boolean[length + 1]; // 最后一个位置保存所有的是否已回传
            for (int i = 0; i < length; ++i) {
                isCanCallbackNow[i] = true;     // 默认每个路径都可以直接回调结果
            }
            isCanCallbackNow[length] = false;   // 默认还没有最终回传

            final HashMap<String, Bitmap> bitmapHashMap = new HashMap<>();
            // A download that ends while this loop still runs must not deliver a second time.
            final AtomicBoolean delivered = new AtomicBoolean(false);
            for (int index = 0; index < length; ++index) {
                final String path = paths[index];
                // Raised before the last path is processed, so from here on a finishing download
                // may deliver.
                if (index == length - 1) {
                    isCanCallbackNow[length] = true;    // URL Loop到了最后判断isCanCallbackNow的结果
                }
                // Null or empty paths get no map key and stay marked ready.
                if (IT.isEmpty(path)) {
                    continue;
                }

                // Branch order matters: an existing file wins, then anything matching
                // Patterns.WEB_URL, and everything else is treated as a content URI.
                File file = new File(path);
                if (file.isFile()) {        // /storage/emulated/0/Pictures/15039733059500.jpeg
                    final BitmapFactory.Options options = new BitmapFactory.Options();
                    // A bounds-only decode reads width and height without allocating pixels, so
                    // oversized images are rejected before a full decode; a 3000x2000 file, for
                    // example, gets its path mapped to null.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(path, options);
                    if (options.outWidth <= 2560 && options.outHeight <= 2560) {    // max size should be 2560*2560
                        Bitmap bitmap = BitmapFactory.decodeFile(path);
                        bitmapHashMap.put(path, bitmap);
                    } else {
                        MSDKLog.e("[ " + callback.getInvokeSeqId() + " ] current image size is " + options.outWidth + " * " + options.outHeight + " bigger than 2560 * 2560");
                        bitmapHashMap.put(path, null);
                    }

                } else if (Patterns.WEB_URL.matcher(path).matches()) {          // http://192.168.0.1/test.jpg
                    // Marks this slot pending until the download reports back.
                    isCanCallbackNow[index] = false;
                    // Copied into a final local because the anonymous callback can only capture
                    // effectively final values.
                    final int curIndex = index;
                    httpGet(path, new MSDKInnerCallback<byte[]>() {
                        @Override
                        public void onNotify(byte[] data) {
                            // An empty or null body still gets a key, mapped to null.
                            Bitmap bitmap = null;
                            if (data != null && data.length > 0) {
                                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                            } else {
                                MSDKLog.d("[ " + callback.getInvokeSeqId() + " ] image from url is empty");
                            }
                            bitmapHashMap.put(path, bitmap);
                            isCanCallbackNow[curIndex] = true;

                            // Delivers only when every slot is ready and the loop has reached its
                            // end; delivered then lets a single caller win.
                            boolean isCallback = true;
                            for (int i = 0; i < length; ++i) {
                                if (!isCanCallbackNow[i]) {
                                    isCallback = false;
                                }
                            }
                            if (isCallback && isCanCallbackNow[length] && delivered.compareAndSet(false, true)) {
                                callback.onNotify(bitmapHashMap);
                            }
                        }

                        @Override
                        public void onResult(MSDKRet ret) {
                            isCanCallbackNow[curIndex] = true;

                            boolean isCallback = true;
                            for (int i = 0; i < length; ++i) {
                                if (!isCanCallbackNow[i]) {
                                    isCallback = false;
                                }
                            }
                            // A failed download gets no key, and waits for the others like onNotify.
                            if (isCallback && isCanCallbackNow[length] && delivered.compareAndSet(false, true)) {
                                // 由于http是异步的，所以不能在URL Loop中回调，需要在这里回调
                                callback.onNotify(bitmapHashMap);
                            }
                        }
                    });

                } else {    // content://media.example/images/1
                    try {
                        Uri uri = Uri.parse(path);
                        // If no activity is current, the NullPointerException is caught below like
                        // any load failure: it is logged and the path gets no key.
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(MSDKPlatform.getActivity().getContentResolver(), uri);
                        bitmapHashMap.put(path, bitmap);
                    } catch (Exception e) {
                        MSDKLog.e("[ " + callback.getInvokeSeqId() + " ] " + e.getMessage());
                    }
                }
            }
            // Final check on the calling thread: with no pending downloads the map is delivered
            // here. With an empty paths array the loop never runs and an empty map is delivered at
            // once.
            boolean isCallback = true;
            for (int i = 0; i < length; ++i) {
                if (!isCanCallbackNow[i]) {   // 其中一个不可以立即回传（例如还在等待http回传，所以需要等这个http的回传）
                    isCallback = false;
                }
            }
            if (isCallback && delivered.compareAndSet(false, true)) {   // 所有图片的内容都已经准备OK，那么可以直接回传
                callback.onNotify(bitmapHashMap);
            }
        } catch (OutOfMemoryError e) {
            // Covers decoding done on the calling thread; the callback then gets an error result
            // through onResult instead of a map.
            callback.onResult(new MSDKRet(11, -1, "out of memory" + e.getMessage()));
        }
    }

    /**
     * 保存图片至手机默认路径，并且返回这个file
     */
    public static File saveBitmapToLocal(Context context, Bitmap bitmap, String dir, String prefix, int quality) {
        // May resolve to internal storage; see getStoragePath for the rule.
        File destFile = getStoragePath(context, dir);
        // The name is the prefix plus the current time in milliseconds, e.g. prefix "shot" gives
        // shot<millis>.jpeg.
        File imgFile = new File(destFile, prefix + System.currentTimeMillis() + ".jpeg");
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(imgFile);

            // Clamps quality into 1..100: 0 becomes 1 and 150 becomes 100.
            int q = quality < 1 ? 1 : quality;
            q = q > 100 ? 100 : q;

            bitmap.compress(Bitmap.CompressFormat.JPEG, q, fos);
            // The bitmap is recycled after writing, so callers must not draw or reuse it
            // afterwards.
            bitmap.recycle();
            fos.close();
        } catch (FileNotFoundException e) {
            MSDKLog.e("saveBitmapTo " + dir + " : " + e.getMessage());
        } catch (IOException e) {
            MSDKLog.e("saveBitmapTo " + dir + " : " + e.getMessage());
        }

        // The File is returned even when opening or writing failed, so callers should check that
        // it exists.
        return imgFile;
    }

    public static File getStoragePath(Context context, String dir) {
        File destFile;
        // Internal storage is used only when external storage is both unmounted and removable; in
        // every other case the app's external files directory is used.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && Environment.isExternalStorageRemovable()) {
            File filesDir = context.getFilesDir();
            destFile = new File(filesDir, dir);
            if (!destFile.exists()) {
                // mkdir creates only the last level, so a nested dir whose parent is missing
                // fails; the failure is only logged and the path is still returned.
                boolean suc = destFile.mkdir();
                if (!suc) {
                    MSDKLog.d("make dir " + dir + " failed.");
                }
            }
        } else {
            destFile = context.getExternalFilesDir(dir);
        }
        return destFile;
    }

    /**
     * 设置缩略图
     */
    public static Bitmap imageCompress(Bitmap bitmap, int imageSize) {
        // imageSize is a pixel-area budget whose square root caps the sides. The smaller factor is
        // applied, so both sides end within the cap: imageSize 10000 gives 100, and 400x200 scales
        // by min(0.25, 0.5) = 0.25 to 100x50. A bitmap already within the cap is returned as is.
        double sqrt = Math.sqrt(imageSize);
        if (bitmap.getWidth() > sqrt || bitmap.getHeight() > sqrt) {
            Matrix matrix = new Matrix();
            double sx = sqrt / bitmap.getWidth();
            double sy = sqrt / bitmap.getHeight();
            double s = Math.min(sx, sy);
            matrix.postScale((float) s, (float) s);
            // Scales with filtering for smoother output into a new bitmap; the input bitmap is not
            // recycled here.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return bitmap;
    }

    /**
     * @param res  资源
     * @param name 资源名
     * @param type 资源类型
     * @param pkg  包name
     */
    public static int loadIdByResource(Resources res, String name, String type, String pkg) {
        int id = res.getIdentifier(name, type, pkg);
        // Zero means not found; the Exception is only printed, never thrown, so callers get 0
        // back.
        if (id == 0) {
            new Exception(String.format("Resources %s [type = %s, pkg = %s] is not found",
                    name, type, pkg)).printStackTrace();
        }
        return id;
    }

    /**
     * 根据给定key读取boolean数据配置，"1"为true
     */
    public static boolean getConfig(String key, boolean def) {
        // The default reaches the native lookup as "1" or "0", and any answer other than "1", such
        // as "true", reads as false.
        String ret = getConfig(key, def ? "1" : "0");
        return "1".equals(ret);
    }

    /**
     * 根据给定key读取int数据配置，解析失败返回-1
     */
    public static int getConfig(String key, int def) {
        String defIntStr = String.valueOf(def);
        int intResult;
        try {
            // The default also goes through parsing, and a non-numeric stored value yields -1
            // rather than the default: with def 5 and a stored "abc", the result is -1.
            intResult = Integer.parseInt(IT.getConfig(key, defIntStr));
        } catch (NumberFormatException pEx) {
            MSDKLog.d("catch exception : " + pEx.getMessage());
            intResult = -1;
        }

        return intResult;
    }

    /**
     * 根据给定key读取long数据配置，解析失败返回-1
     */
    public static long getConfig(String key, long def) {
        String defLongStr = String.valueOf(def);
        long longResult;
        try {
            // Same rule as the int form; values beyond the int range, such as "5000000000", parse
            // here.
            longResult = Long.parseLong(IT.getConfig(key, defLongStr));
        } catch (NumberFormatException pEx) {
            MSDKLog.d("catch exception : " + pEx.getMessage());
            longResult = -1;
        }

        return longResult;
    }

    /**
     * 返回到游戏的Activity
     *
     * @param activityClass 其extras会带到目标Activity，可为null
     */
    public static void goBackToMainActivity(Activity activity, Intent activityClass) {
        Intent descIntent;
        // A class name in the app metadata overrides the package's launcher activity.
        String customMainActivity = Meta.readFromAppLN(activity, "MSDK_GAME_ACTIVITY_CLASS_NAME", "");
        MSDKLog.d("custom main activity : " + customMainActivity);
        if (IT.isNonEmpty(customMainActivity)) {
            descIntent = new Intent();
            descIntent.setClassName(activity, customMainActivity);
        } else {
            PackageManager pm = activity.getPackageManager();
            String name = activity.getPackageName();
            descIntent = pm.getLaunchIntentForPackage(name);
            // Null when no launcher activity is declared; the method then returns without starting
            // or finishing anything.
            if (descIntent == null) {
                MSDKLog.e("getLaunchIntentForPackage return null, please check AndroidManifest.xml!");
                return;
            }
        }

        // setFlags replaces any flags the launch intent carried, and RESET_TASK_IF_NEEDED is then
        // added on top.
        descIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        descIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        if (activityClass != null) {
            // Copies only the extras of the given Intent, not its component or action.
            descIntent.putExtras(activityClass);
        }
        activity.startActivity(descIntent);
        // The calling activity is finished right after the start request.
        activity.finish();
    }

    /**
     * 从APK中读取渠道号，读取不到时返回00000000
     */
    public static String getConfigChannelID(String invokeSeqId) {
        String channelId = null;
        Activity act = MSDKPlatform.getActivity();
        // Needs a current activity; the try below catches only IOException.
        String apkSelfFilePath = act.getPackageCodePath();
        try {
            // Both flags default to true, so ApkChannelTool is used unless both are set to "0".
            // The V3 and V2 branches call the same reader and differ only in the log line.
            if (getConfig("MSDK_V3_SIGN_ENABLE", true)) {
                MSDKLog.d("[ " + invokeSeqId + "] V3SigningEnabled:true");
                channelId = ApkChannelTool.readChannel(apkSelfFilePath);
            } else if (getConfig("MSDK_V2_SIGN_ENABLE", true)) {
                MSDKLog.d("[ " + invokeSeqId + "] V2SigningEnabled:true");
                channelId = ApkChannelTool.readChannel(apkSelfFilePath);
            } else {
                MSDKLog.d("[ " + invokeSeqId + "] V3 and V2 SigningEnabled:false");
                channelId = ApkExternalInfoTool.readChannelId(new File(apkSelfFilePath));
            }
            MSDKLog.d("[ " + invokeSeqId + " Comment: " + channelId);
        } catch (IOException e) {
            e.printStackTrace();
            MSDKLog.d("[ " + invokeSeqId + " Read apk file for channelId Error");
        }
        if (!isNonEmpty(channelId)) {
            MSDKLog.d("[ " + invokeSeqId + " nothing read from apk, so return 00000000");
            channelId = "00000000";
        }
        return channelId;
    }

    public static String getAdjustTrackerToken() {
        String trackerToken = null;
        Activity act = MSDKPlatform.getActivity();
        String apkSelfFilePath = act.getPackageCodePath();
        try {
            // Only the V2 flag is consulted for the token.
            if (getConfig("MSDK_V2_SIGN_ENABLE", true)) {
                MSDKLog.d("V2SigningEnabled: true");
                trackerToken = ApkChannelTool.readAdjustTrackerToken(apkSelfFilePath);
            } else {
                MSDKLog.d("V2SigningEnabled: false");
                trackerToken = ApkExternalInfoTool.readAdjustTrackerToken(new File(apkSelfFilePath));
            }
            MSDKLog.d("Comment: " + trackerToken);
        } catch (IOException e) {
            e.printStackTrace();
            MSDKLog.d("Read apk file for adjust tracker token error");
        }
        if (!isNonEmpty(trackerToken)) {
            MSDKLog.d("nothing read from apk, so return empty");
            trackerToken = "";
        }
        return trackerToken;
    }

    public static String bundleToJson(Bundle bundle) {
        JSONObject json = new JSONObject();
        // A null bundle gives "{}".
        if (bundle != null) {
            Set<String> keys = bundle.keySet();
            for (String key : keys) {
                try {
                    // org.json's put removes the key when the value is null, so null entries are
                    // left out; a value that put rejects, such as NaN, is logged and skipped.
                    json.put(key, bundle.get(key));
                } catch (JSONException e) {
                    MSDKLog.e(e.getMessage());
                }
            }
        }

        return json.toString();
    }

    public static String getAppName(Context context) {
        if (context != null) {
            try {
                PackageInfo packageInfo = context
                        .getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0);
                // Returns the package name, not the label the user sees; a null context or a
                // failed lookup gives "".
                return packageInfo.packageName;
            } catch (Exception e) {
                MSDKLog.e(e.getMessage());
            }
        }
        return "";
    }

    public static String getAppVersion(String packageName) {
        try {
            if (MSDKPlatform.getActivity() != null) {
                // Reads the versionName of any installed package through the current activity; no
                // activity or an unknown package gives "".
                return MSDKPlatform.getActivity().getPackageManager().getPackageInfo(packageName, 0).versionName; // 版本名
            }
        } catch (Exception e) {
            MSDKLog.d("get app version failed : " + e.getMessage());
        }

        return "";
    }

    /**
     * 为了给MSDK内部提供的上报接口
     */
    public static void reportLog(String type, String seqID, String extra) {
        Trace trace = new Trace();
        // Arguments map by position onto reportNative: type fills sdkName, the three nulls fill
        // pluginVer, className and sdkVer, then the Trace class and method names, the line number,
        // seqID and extra fill the rest in order.
        reportNative(type, null, null, null, trace.clazzName, trace.methodName, trace.lineNum, seqID, extra);
    }

    /**
     * 为了给插件提供的上报接口
     */
    public static void reportPlugin(String pluginVer, String sdkName, String sdkVer, String seqID, String extra) {
        Trace trace = new Trace();
        // Positional mapping: the Trace class name fills both sdkName and level, sdkName fills
        // className, and the method name, line number, seqID and extra follow.
        reportNative(trace.clazzName, pluginVer, sdkName, sdkVer, trace.clazzName, trace.methodName, trace.lineNum, seqID, extra);
    }

    public static boolean isNonEmpty(String pString) {
        // Whitespace counts as content: " " is non-empty.
        return pString != null && pString.length() > 0;
    }

    public static boolean isEmpty(String pString) {
        return pString == null || pString.length() == 0;
    }

    public static boolean isEmpty(List list) {
        return list == null || list.isEmpty();
    }

    public static boolean isEmpty(Map map) {
        return map == null || map.isEmpty();
    }

    /**
     * 获取设备IMEI
     */
    @SuppressLint("MissingPermission")
    public static String getIMEI(Context context) {
        //需要6.0动态申请模式
        String imei = "";

        // Without the permission on API 23+ with target 23+, the result is "" and the device is
        // not queried.
        if (checkPermission(context, "android.permission.READ_PHONE_STATE")) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    imei = tm.getDeviceId();
                }
            } catch (Exception e) {
                MSDKLog.d(e.getMessage());
            }

            // A null ID and two fixed ID strings are all normalised to "".
            imei = (imei == null || imei.equals("000000000000000") || imei.equals("012345678912345")
                    ? "" : imei);
        }
        return imei;
    }

    public static String getAndroidId(Context pContext) {
        String androidId = "";
        if (pContext != null) {
            // May still be null if the setting is absent; the value is written to the debug log.
            androidId = Settings.Secure.getString(pContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        MSDKLog.d("androidId is : " + androidId);
        return androidId;
    }

    public static String getJsonString(String json, String key) {
        if (!IT.isEmpty(json)) {
            try {
                JSONObject j = new JSONObject(json);
                if (j.has(key)) {
                    // getString coerces non-string values, so {"a":1} with key "a" gives "1"; a
                    // missing key or malformed JSON gives "".
                    return j.getString(key);
                }
            } catch (JSONException e) {
                MSDKLog.e(e.getMessage());
            }
        }
        return "";
    }

    public static int getJsonInt(String json, String key) {
        int result = -1;
        if (!IT.isEmpty(json)) {
            try {
                JSONObject j = new JSONObject(json);
                if (j.has(key)) {
                    // getInt coerces numeric strings and truncates doubles: "12" gives 12 and 3.7
                    // gives 3. A missing key or bad JSON also gives -1, so it cannot be told apart
                    // from a stored -1.
                    result = j.getInt(key);
                }
            } catch (JSONException e) {
                MSDKLog.e(e.getMessage());
            }
        }

        return result;
    }

    public static boolean getJsonBoolean(String json, String key) {
        boolean result = false;
        if (!IT.isEmpty(json)) {
            try {
                JSONObject j = new JSONObject(json);
                if (j.has(key)) {
                    // getBoolean also accepts the strings "true" and "false"; false also covers a
                    // missing key or bad JSON.
                    result = j.getBoolean(key);
                }
            } catch (JSONException e) {
                MSDKLog.e(e.getMessage());
            }
        }

        return result;
    }

    public static String addQueryParameter(String url, String key, String value) {
        // A null or empty key returns the URL unchanged.
        if (!isEmpty(key)) {
            try {
                Uri builtUri = Uri.parse(url);
                // The value is percent-encoded and added after any existing parameters: "path?a=1"
                // with key b and value "c d" becomes "path?a=1&b=c%20d".
                Uri.Builder builder = builtUri.buildUpon().appendQueryParameter(key, value);
                url = builder.build().toString();
            } catch (Exception e) {
                MSDKLog.e(e.getMessage());
            }
        }
        return url;
    }

    /**
     * 获取targetSdkVersion
     */
    public static int getTargetApi(Context context) {
        int targetSdkVersion = 0;
        if (context != null) {
            try {
                PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                // Zero is returned for a null context or an unknown package.
                targetSdkVersion = pi.applicationInfo.targetSdkVersion; //得到应用的目标版本
            } catch (PackageManager.NameNotFoundException e) {
                MSDKLog.e(e.getMessage());
            }
        }
        return targetSdkVersion;
    }

    public static boolean checkPermission(Context context, String permission) {
        //>6.0 && 目标版本高于23 check一下权限(<6.0直接返回true；
        // PackageManager.PERMISSION_GRANTED will always be returned
        // on platform versions before Android 6.0 (API level 23) or
        // if the application's target SDK is earlier than API level 23.)
        if (Build.VERSION.SDK_INT >= 23 && getTargetApi(context) >= 23) {
            MSDKLog.d("Android version is up 6, check permission");

            if (context == null) {
                MSDKLog.e("context is null, return false");
                return false;
            }

            // checkSelfPermission exists from API 23 on, which the outer condition ensures.
            int checkResult = context.checkSelfPermission(permission);
            MSDKLog.d("Permission " + permission + " check result:" + checkResult);
            return checkResult == PackageManager.PERMISSION_GRANTED;
        } else {
            MSDKLog.d("Android version is below 6， returns true");
            return true;
        }
    }

    /**
     * Empty subclass that makes MetaDataUtils reachable as IT.Meta, as in the Meta.readFromAppLN
     * call in goBackToMainActivity.
     */
    public static class Meta extends MetaDataUtils {
    }
}
