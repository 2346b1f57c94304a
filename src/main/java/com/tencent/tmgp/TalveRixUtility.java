/*
 * Static bridge methods that a Unity game calls from script to reach Android services: heap and
 * memory figures, screen brightness, clipboard, battery and charging state, network type, storage
 * space, asset reads that may be redirected to expansion files, screen-notch queries, dialogs,
 * runtime permissions, in-app review, audio, and restart or exit. Most methods reach the platform
 * through UnityPlayer.currentActivity, and results that arrive later go back through
 * UnityPlayer.UnitySendMessage to the Boot or MonoSingleton objects. Shared static state links
 * some calls: battery messages are held while the battery service is off and replayed by
 * EnableBatteryService, dtLog fills a bounded text buffer that UploadException prints, and
 * StartRecordPss starts a sampler thread whose latest value GetTotalPss and GetMemoryInfo read.
 */
package com.tencent.tmgp;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.LocaleList;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.OnFailureListener;
import com.google.android.play.core.tasks.Task;
import com.talverix.apkexpansion.ApkExpansionUtil;
import com.talverix.utility.RuntimePermissionChecker;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;

/**
 * Every method is static, so callers need no instance; the static fields below are shared by all
 * callers and threads.
 */
public class TalveRixUtility {
    /**
     * Cap in characters for g_logBuffer; dtLog trims the oldest text once the buffer grows past
     * 10240 characters.
     */
    static final int MAX_LEN = 10 * 1024; // 10K

    /**
     * Rolling log text filled by dtLog and printed by UploadException; StringBuffer synchronizes
     * each single append, but dtLog's two appends are separate calls.
     */
    public static StringBuffer g_logBuffer = new StringBuffer();

    public static boolean g_EnableInput = false;

    /**
     * Gate for battery-level messages: while false, SendPowerMsgToUnity stores the level instead
     * of sending it, and EnableBatteryService(true) sends the stored message.
     */
    public static boolean g_BatteryServiceEnable = false;

    /**
     * Starts at -1.0, and getOriScreenBrightness returns it unchanged until the field is assigned.
     */
    public static float g_oriBrightness = -1.0f;

    /**
     * Pending-message pair: the flag records that a level arrived while the service was off, and
     * holdBatteryServiceIsLow keeps that level; only the latest call is kept, so several calls
     * while disabled collapse into one replay.
     */
    private static boolean isHoldBatteryServiceMsg = false;
    private static boolean holdBatteryServiceIsLow = false;

    /**
     * Latest total PSS in bytes, written by the StartRecordPss thread and read by GetTotalPss; it
     * stays 0 until the first sample.
     */
    private static long g_totalPss = 0;
    /**
     * The notice dialog ShowMessageBox last showed, kept so the next call can dismiss it first and
     * leave at most one open.
     */
    private static Dialog sNoticeDialog = null;

    /**
     * Collects twice around runFinalization so objects freed by finalizers in the first pass can
     * be reclaimed in the second; the runtime treats these calls as requests only.
     */
    public static void JavaGC() {
        System.gc();
        System.runFinalization();
        System.gc();
    }

    /**
     * Returns the per-app heap limit in megabytes from getMemoryClass; getLargeHeapSize gives the
     * larger limit that applies when the manifest asks for a large heap.
     */
    public static int getHeapSize() {
        ActivityManager activityManager = (ActivityManager)UnityPlayer.currentActivity.getSystemService(Context.ACTIVITY_SERVICE);
        int heapSize = activityManager.getMemoryClass();
        Log.i("TalveRix", "JVMHeapSize: " + heapSize);
        return  heapSize;
    }

    public static int getLargeHeapSize() {
        ActivityManager activityManager = (ActivityManager)UnityPlayer.currentActivity.getSystemService(Context.ACTIVITY_SERVICE);
        int largeHeapSize = activityManager.getLargeMemoryClass();
        Log.i("TalveRix", "JVMLargeHeapSize: " + largeHeapSize);
        return largeHeapSize;
    }

    public static float getOriScreenBrightness() {
        Log.i("TalveRix", "getOriScreenBrightness");

        return g_oriBrightness;
    }


    /**
     * Returns the window's brightness override in the range 0 to 1, or the system setting scaled
     * to that range when the window has no override; -1 means no window or no attributes.
     */
    public static float getScreenBrightness() {
        Log.i("TalveRix", "getScreenBrightness");

        float brightness;
        WindowManager.LayoutParams layoutParams;

        Window window = UnityPlayer.currentActivity.getWindow();
        if (null != window) {
            layoutParams = window.getAttributes();
            if (null != layoutParams) {
                brightness = layoutParams.screenBrightness;
                // A negative screenBrightness means the window follows the system setting, so that
                // setting is read instead; e.g. a setting of 128 gives 128 / 255.0 ≈ 0.502.
                if (layoutParams.screenBrightness < 0) {
                    try {
                        ContentResolver contentResolver = UnityPlayer.currentActivity.getContentResolver();
                        if (null != contentResolver) {
                            int curBrightnessValue = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS);
                            Log.i("TalveRix", "getScreenBrightness curBrightnessValue is " + curBrightnessValue);
                            brightness = curBrightnessValue / 255.0f;
                        }
                    } catch (Settings.SettingNotFoundException e) {
                        // When the setting is missing, brightness keeps the negative window value
                        // and that is what gets returned.
                        Log.i("TalveRix", "getScreenBrightness No SCREEN_BRIGHTNESS");
                        e.printStackTrace();
                    }

                }
                Log.i("TalveRix", "getScreenBrightness brightness is " + brightness);
                return brightness;
            } else {
                Log.i("TalveRix", "getScreenBrightness layoutParams is null");
                return -1;
            }
        } else {
            Log.i("TalveRix", "brightness window is null");
            return -1;
        }
    }

    /**
     * Puts text on the system clipboard as plain text labelled data; any failure, such as a
     * missing activity, is printed and swallowed, so the script caller never sees an exception.
     */
    public static void CopyTextToClipboard(String text) {
        try {
            ClipboardManager clipboard = (ClipboardManager) UnityPlayer.currentActivity.getSystemService(Context.CLIPBOARD_SERVICE);
            if (null != clipboard) {
                ClipData textCd = ClipData.newPlainText("data", text);
                if (null != textCd) {
                    clipboard.setPrimaryClip(textCd);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    public static void OpenMicroCommunity() {
    }

    /**
     * Returns the device ID from TelephonyManager, or an empty string when the permission check
     * throws SecurityException; other exceptions are not caught here.
     */
    public static String getIMEI() {
        TelephonyManager tm = (TelephonyManager)UnityPlayer.currentActivity.getSystemService(
                Context.TELEPHONY_SERVICE);
        try {
            return tm.getDeviceId();
        } catch (SecurityException ex) {
            ex.printStackTrace();
            return "";
        }
    }

    /**
     * Applies the change on the UI thread, since window attributes may only be changed there; this
     * method returns before the change happens, and a missing activity is checked only at call
     * time.
     */
    public static void setScreenBrightness(final float brightness) {
        Log.i("TalveRix", "setScreenBrightness");
        if(UnityPlayer.currentActivity == null) {
            Log.i("TalveRix", "setScreenBrightness currentActivity is null");
            return;
        }
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Window window = UnityPlayer.currentActivity.getWindow();
                if (null != window) {
                    WindowManager.LayoutParams layoutParams = window.getAttributes();
                    if (null != layoutParams) {
                        Log.i("TalveRix", "setScreenBrightness new brightness is " + brightness);
                        // The window update comes first, so it holds even if putInt throws for
                        // want of the write-settings permission.
                        try {
                            layoutParams.screenBrightness = brightness;
                            window.setAttributes(layoutParams);

                            ContentResolver contentResolver = UnityPlayer.currentActivity.getContentResolver();
                            if (null != contentResolver) {
                                // Scales 0–1 back to 0–255 for the system setting, truncating
                                // toward zero; e.g. 0.5 gives (int) 127.5 = 127.
                                Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, (int) (255 * brightness));


                            } else {
                                Log.i("TalveRix", "setScreenBrightness contentResolver is null");
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        Log.i("TalveRix", "setScreenBrightness layoutParams is null");
                    }
                } else {
                    Log.i("TalveRix", "setScreenBrightness window is null");
                }
            }
        });
    }

    /**
     * Turns forwarding of battery-level messages on or off; turning it on replays a held message,
     * and the hold flag is cleared before the send so the replay happens once.
     */
    public static void EnableBatteryService(boolean bEnable) {
         Log.i("TalveRix", "java EnableBatteryService last : " + g_BatteryServiceEnable +  " new : " + bEnable);
        g_BatteryServiceEnable = bEnable;

        if (g_BatteryServiceEnable) {
            if (isHoldBatteryServiceMsg) {
                isHoldBatteryServiceMsg = false;
                _RealSendPowerMsgToUnity(holdBatteryServiceIsLow);
            }
        }
    }

    /**
     * Maps the low flag to one of two script method names on MonoSingleton; the empty string is
     * the message argument.
     */
    private static void _RealSendPowerMsgToUnity(boolean isLow) {
        Log.i("TalveRix", "_RealSendPowerMsgToUnity isLow : " + isLow);
        if (isLow) {
            UnityPlayer.UnitySendMessage("MonoSingleton", "BatteryServiceHandleMsgOnPowerIsLow", "");
        } else {
            UnityPlayer.UnitySendMessage("MonoSingleton", "BatteryServiceHandleMsgOnPowerIsOK", "");
        }
    }

    /**
     * Entry point for battery-level changes: sends at once when enabled, otherwise overwrites any
     * held message so only the latest level is replayed later.
     */
    public static void SendPowerMsgToUnity(boolean isLow) {
        Log.i("TalveRix", "java SendPowerMsgToUnity " + isLow);
        if (g_BatteryServiceEnable) {
            isHoldBatteryServiceMsg = false;
            _RealSendPowerMsgToUnity(isLow);
        } else {
            isHoldBatteryServiceMsg = true;
            holdBatteryServiceIsLow = isLow;
        }
    }

    /**
     * Restarts the app by scheduling its launch intent through AlarmManager and then exiting the
     * process; the alarm lives in the system service, so it still fires after System.exit.
     */
    public static void Restart() {
        Intent intent = UnityPlayer.currentActivity.getBaseContext().getPackageManager()
                .getLaunchIntentForPackage(UnityPlayer.currentActivity.getBaseContext().getPackageName());
        // Request code 0 with FLAG_ONE_SHOT, so the pending intent can be used once.
        PendingIntent restartIntent = PendingIntent.getActivity(UnityPlayer.currentActivity.getApplicationContext(),
                0, intent, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager mgr = (AlarmManager) UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);
        // RTC with now plus 1000 ms; RTC does not wake the device, so on a sleeping device the
        // launch waits until it wakes.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis()+1000, restartIntent);
        System.exit(0);
    }

    /**
     * Reports true for the charging or full status, false for any other status or when there is no
     * activity or context.
     */
    public static boolean IsPowerCharging() {
        Log.i("TalveRix", "Call IsPowerCharging");
        if (null == UnityPlayer.currentActivity) {
            Log.i("TalveRix", "IsPowerCharging no currentActivity");
            return false;
        }

        Context context = UnityPlayer.currentActivity.getApplicationContext();
        if (null == context) {
            Log.i("TalveRix", "IsPowerCharging no context");
            return false;
        }

        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

        // A null receiver registers nothing and only returns the last sticky
        // ACTION_BATTERY_CHANGED intent, which carries the current status.
        Intent batteryStatus = context.registerReceiver(null, ifilter);
        // -1 is the fallback when the extra is absent; it matches neither charging state, so the
        // result is false.
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

        if (status == BatteryManager.BATTERY_STATUS_CHARGING
                || status == BatteryManager.BATTERY_STATUS_FULL) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Forwards a charging change straight to MonoSingleton; unlike the battery-level messages it
     * is not held while the battery service is disabled.
     */
    public static void SendPowerChargingToUnity(boolean isCharging) {
        Log.i("TalveRix", "java SendPowerChargingToUnity " + isCharging);
        if (isCharging) {
            UnityPlayer.UnitySendMessage("MonoSingleton", "BatteryServiceHandleMsgOnPowerIsCharging", "");
        } else {
            UnityPlayer.UnitySendMessage("MonoSingleton", "BatteryServiceHandleMsgOnPowerIsNotCharging", "");
        }
    }

    public static void EnableInput(boolean bEnable) {
        g_EnableInput = bEnable;

        Log.i("TalveRix", "java EnableInput " + g_EnableInput);
    }



    /**
     * Appends one line to the rolling buffer, ignoring null or empty input, and keeps only the
     * newest MAX_LEN characters.
     */
    public static void dtLog(String log) {
        if (null == log || log.length() == 0) {
            return;
        }

        Log.i("TalveRix", "java dtlog " + log);

        g_logBuffer.append(log);
        g_logBuffer.append("\n");

        // Trims from the front so the newest text stays; e.g. a length of 10300 deletes the first
        // 60 characters, leaving exactly 10240.
        if (g_logBuffer.length() > MAX_LEN) {
            g_logBuffer.delete(0, g_logBuffer.length() - MAX_LEN);
        }

    }


    /**
     * Logs the buffered dtLog text, then the combined message; every throwable inside the try is
     * caught, so callers never see one.
     */
    public static void UploadException(String nameStr, String str) {
        try {


            // Name and text are joined with no separator, e.g. name Foo and text bar give
            // CatchedException_(no crash)_Foobar.
            String message = "CatchedException_(no crash)_" + nameStr + str;
            Log.i("TalveRix", " C# CrashAttchLog\n-------\n" +
                    g_logBuffer.toString() + "\n-----------\n");

            Log.i("TalveRix", " new java RuntimeException(" + message + ")");
            throw new RuntimeException(message);

        } catch (Throwable e) {

        }
    }


    public static void CrashReportUsrData(String key, String value) {
        if (null != UnityPlayer.currentActivity) {
            Context context = UnityPlayer.currentActivity.getApplicationContext();
            if (null != context) {


            }
        }
    }

    /**
     * Returns the installed APK's path from ApplicationInfo.sourceDir, or an empty string if the
     * lookup throws.
     */
    public static String GetApkAbsPath() {
        String apkAbsPath = "";
        try {
            android.content.pm.PackageManager packageManager = UnityPlayer.currentActivity.getPackageManager();
            android.content.pm.ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
                    UnityPlayer.currentActivity.getPackageName(), 0);
            apkAbsPath = applicationInfo.sourceDir;
        } catch (Exception ex) {
        }
        return apkAbsPath;
    }



    /**
     * Checks for a file in the expansion files when they are in use, looking in the patch file
     * first and then the main file; otherwise it checks the APK assets.
     */
    public static boolean IsFileExistInStreamingAssets(final String fileName){
        if (ApkExpansionUtil.IsUseObb()){
            if(!ApkExpansionUtil.IsUsePatchObb()){
                return ApkExpansionUtil.IsFileExistInMainObbAssets(fileName);
            } else {
                boolean inPatch = ApkExpansionUtil.IsFileExistInPatchObbAssets(fileName);
                if(!inPatch){
                    return ApkExpansionUtil.IsFileExistInMainObbAssets(fileName);
                }
                return true;
            }
        }
        // Opening the asset is the existence test: a missing file throws and falls through to
        // false, and the finally block closes the stream on either path.
        InputStream inputStream = null;
        try {
            inputStream = UnityPlayer.currentActivity.getResources().getAssets().open(fileName);
            return true;
        } catch (final Exception e) {
            e.printStackTrace();
        }
        finally {
            if (null != inputStream) {
                try {
                    inputStream.close();
                } catch (final IOException e1) {
                    // ignore
                }
            }
        }
        return false;
    }

    /**
     * Returns the first preferred locale as text such as en_US, taken from LocaleList from Android
     * N on and from Locale.getDefault before that; an empty string if the lookup throws.
     */
    public static String GetSystemLanguageStr() {
        String str = "";
        try {
            Locale locale;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = LocaleList.getDefault().get(0);
            } else {
                locale = Locale.getDefault();
            }
             str = locale.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return str;

    }
    /**
     * Reads a whole file as bytes, from the expansion files when they are in use or from the APK
     * assets otherwise; null means the APK asset could not be opened or read.
     */
    public static byte[] ReadFileInAssets(final String fileName) {
        Log.i("TalveRix", "ReadFileInAssets: " + fileName);
        byte[] content;
        if (ApkExpansionUtil.IsUseObb()){
            if(!ApkExpansionUtil.IsUsePatchObb()){
                content = ApkExpansionUtil.ReadFileInMainObbAssets(fileName);
            } else {
                content = ApkExpansionUtil.ReadFileInPatchObbAssets(fileName);
                // Reference comparison against the shared ApkExpansionUtil.sEmptyBytesArray: only
                // that exact instance, not any empty array, sends the lookup on to the main
                // expansion file.
                if (content == ApkExpansionUtil.sEmptyBytesArray){
                    content = ApkExpansionUtil.ReadFileInMainObbAssets(fileName);
                }
            }
        } else {
            InputStream inputStream = null;
            try {
                inputStream = UnityPlayer.currentActivity.getResources().getAssets().open(fileName);
                // The buffer is sized from available() and filled by a single read call.
                int len = inputStream.available();
                content = new byte[len];
                inputStream.read(content);
                inputStream.close();
                return content;
            } catch (final Exception e) {
                e.printStackTrace();
            }
            finally {
                if (null != inputStream) {
                    try {
                        inputStream.close();
                    } catch (final IOException e1) {
                        // ignore
                    }
                }
            }
            // Reached only when opening or reading threw, because the success path returns from
            // inside the try.
            content = null;
        }
        return content;
    }

    /**
     * These wrappers pass straight through to ApkExpansionUtil, so script code can reach the
     * expansion helpers through this class alone.
     */
    public static byte[] ReadFileInMainObbAssets(final String fileName){
        return ApkExpansionUtil.ReadFileInMainObbAssets(fileName);
    }

    public static byte[] ReadFileInPatchObbAssets(final String fileName){
        return ApkExpansionUtil.ReadFileInPatchObbAssets(fileName);
    }

    public static boolean IsFileExistInMainObbAssets(final String fileName){
        return ApkExpansionUtil.IsFileExistInMainObbAssets(fileName);
    }

    public static boolean IsFileExistInPatchObbAssets(final String fileName) {
        return ApkExpansionUtil.IsFileExistInPatchObbAssets(fileName);
    }
    public static String GetMainObbPath() {
        return ApkExpansionUtil.GetMainObbPath();
    }

    public static String GetPatchObbPath() {return ApkExpansionUtil.GetPatchObbPath();}
    public static boolean IsUseObb() { return ApkExpansionUtil.IsUseObb();}
    public static boolean IsUsePatchObb() { return ApkExpansionUtil.IsUsePatchObb();}

    /**
     * Shows a dialog whose positive button sends 1 and negative button sends 0 to
     * Boot.OnNativeDialogCallback; the negative button is added only when cancel is non-empty.
     */
    public static void ShowAlertDialog(String title, String message, String confirm, String cancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(UnityPlayer.currentActivity);
        final AlertDialog dialog = builder.create();
        dialog.setTitle(title);
        dialog.setMessage(message);
        // Text sizes are set in the show listener because an AlertDialog's buttons exist only once
        // it is shown.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button btn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                btn.setTextSize(18.0f);

                btn = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                btn.setTextSize(18.0f);
            }
        });
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UnityPlayer.UnitySendMessage("Boot", "OnNativeDialogCallback", "1");
            }
        });
        if(cancel.length() > 0) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    UnityPlayer.UnitySendMessage("Boot", "OnNativeDialogCallback", "0");
                }
            });
        }
        // Back press and outside touches cannot dismiss it, so the script gets its answer only
        // through a button.
        dialog.setCancelable(false);
        dialog.show();
    }
    /**
     * Returns available system memory in whole megabytes by integer division, e.g. 3,221,225,472
     * bytes gives 3072; -1 if the activity service is unavailable.
     */
    public static long getAvailMemory() {
        ActivityManager am = (ActivityManager)UnityPlayer.currentActivity.getSystemService(Context.ACTIVITY_SERVICE);

        if(am != null) {
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);

            return  mi.availMem / (1024*1024);
        }

        return -1;
    }
    /**
     * Returns space available to apps, in KB, on the filesystem holding path, counting only blocks
     * an app may use rather than all free blocks.
     */
    public static long GetFreeSizeKbForPath(final String path) {

        long freeKb = -1;
        try {
            final StatFs sf = new StatFs(path);
            final long blockSize = sf.getBlockSize();
            final long freeBlocks = sf.getAvailableBlocks();

            // Computed in long; 250,000 blocks × 4096 bytes = 1,000,000 KB. Any failure leaves -1.
            freeKb = freeBlocks * blockSize / 1024;
        } catch (final Exception exception) {

        }
        return freeKb;
    }


    /**
     * Wraps StatFs construction so an invalid path yields null instead of an exception;
     * calculateSizeInMB turns that null into 0.
     */
    public static StatFs getStatFs(String path) {
        StatFs stat = null;
        try {
            stat = new StatFs(path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stat;
    }

    public static String getExternalMemoryPath() {
        File sdDir = Environment.getExternalStorageDirectory();
        return sdDir.getPath();
    }

    public static String getInternalMemoryPath() {
        File rootDir = Environment.getDataDirectory();
        return rootDir.getPath();
    }

    /**
     * Space available on the data partition in MB, or 0 if StatFs fails for its path.
     */
    public static float getAvailableInternalMemorySize() {
        String path = getInternalMemoryPath();
        StatFs stat = getStatFs(path);
        return calculateSizeInMB(stat);
    }

    /**
     * Same as above for the primary external storage path.
     */
    public static float getAvailableExternalMemorySize() {
        String path = getExternalMemoryPath();
        StatFs stat = getStatFs(path);
        return calculateSizeInMB(stat);
    }


    /**
     * The block size is divided by 1048576 as a float first, so the product is computed in float
     * and cannot overflow int; e.g. 262,144 blocks of 4096 bytes give 262144 × 0.00390625 =
     * 1024.0.
     */
    public static float calculateSizeInMB(StatFs stat) {
        if (stat == null)
            return 0;
        int blockSize = stat.getBlockSize();
        int availableCount = stat.getAvailableBlocks();
        return (float)availableCount * (blockSize / 1048576.0f);
    }

    /**
     * Forwards a line to the MsdkLog singleton and swallows any exception, so logging never
     * disturbs the caller.
     */
    public static void MsdkLog(String content){
    	try{
    		MsdkLog.GetInstance().AddLog(content);
    	} catch(Exception e){
    		
    	}
    	
    }

    /**
     * Joins the system figures and the sampled PSS as total;available;threshold;pss, all in bytes;
     * the PSS part is 0 until StartRecordPss has taken a sample.
     */
    public static String GetMemoryInfo(){
        return geActivitytMemoryInfo() + ";" + GetTotalPss();
    }

    /**
     * Returns totalMem, availMem and threshold in bytes joined by semicolons, or an empty string
     * when the activity service is missing.
     */
    public static String geActivitytMemoryInfo(){
        String message = "";

        ActivityManager am = (ActivityManager)UnityPlayer.currentActivity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        if (memoryInfo != null && am != null){
            am.getMemoryInfo(memoryInfo);
            if (memoryInfo != null) {
                message += memoryInfo.totalMem;
                message += ";";
                message += memoryInfo.availMem;
                message += ";";
                message += memoryInfo.threshold;
            }
        }

        return message;
    }

    /**
     * Finds the pid of the process running the package, checking running app processes first and
     * then up to 500 running services; the result is a one-element array holding -1 when nothing
     * matches or a lookup throws.
     */
    private static int[] getPidByPackageName(String packageName){
        int[] nPid = new int[1];
        nPid[0] = -1;
        ActivityManager am = (ActivityManager)UnityPlayer.currentActivity.getSystemService(Context.ACTIVITY_SERVICE);
        try {
            // Replaces the package name with the process name declared for it, since
            // running-process entries are matched by process name and the two differ when the
            // manifest sets a custom process.
            packageName = getProcessNameByPackageName(packageName);

            List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfos = am.getRunningAppProcesses();

            for (ActivityManager.RunningAppProcessInfo info : runningAppProcessInfos) {
                if (info.processName.equals(packageName)) {
                    nPid[0] = info.pid;
                    break;
                }
            }

            // The service list is searched only if no app process matched.
            if (nPid[0] == -1) {
                List<ActivityManager.RunningServiceInfo> runingInfo = am.getRunningServices(500);
                for (ActivityManager.RunningServiceInfo info : runingInfo) {

                    if (info.process.equals(packageName)) {
                        nPid[0] = info.pid;
                        break;
                    }
                }
            }
        }
        catch (Exception e) {
        }
        return nPid;
    }

    /**
     * Returns the process name from the package's ApplicationInfo, or null when the lookup throws,
     * for example for a package that is not installed.
     */
    private static  String getProcessNameByPackageName(String packageName) {
        PackageManager packageManager = UnityPlayer.currentActivity.getPackageManager();
        String name = null;
        try {
            name = packageManager.getApplicationInfo(packageName, 0).processName;
        }
        catch (Exception e) {
        }
        return name;
    }

    /**
     * Protocol and network-type codes as short constants; GetNetworkType returns the NETWORK_TYPE
     * values widened to int.
     */
    private class AnsQueryConstants {
        public static final short E_ERR_SUCC = 0; //成功
        public static final short E_ERR_ERROR = 1; //失败

        public static final short E_IP_TYPE_OC = 0; // OC IP
        public static final short E_IP_TYPE_RS = 1;
        public static final short E_IP_TYPE_TEST = 2;

        public static final short E_MOBILE_UNKNOWN = 0; // 未知
        public static final short E_MOBILE_TELCOM = 1; // 电信
        public static final short E_MOBILE_UNICOM = 2; // 联通
        public static final short E_MOBILE_CHINAMOBILE = 4; // 移动

        public static final short E_CMD_GET_OC_LIST_REQ = 1; //获取OCIP列表请求字
        public static final short E_CMD_GET_OC_LIST_RES = 2; //获取OCIP列表响应字

        public static final short E_CMD_GET_CONF_REQ = 3; //获取配置请求字
        public static final short E_CMD_GET_CONF_RES = 4; //获取配置响应字

        public static final short E_CMD_GET_OC_LIST_EX_REQ = 5; //获取OCIP列表请求字
        public static final short E_CMD_GET_OC_LIST_EX_RES = 6; //获取OCIP列表响应字
        public static final short E_CMD_BUTT = 10; //未定义

        public static final short E_ERR_DOMAIN_NOT_EXIST = 9; //域名不存在？

        public static final short NETWORK_TYPE_UNCONNECTED = -1;
        public static final short NETWORK_TYPE_UNKNOWN = 0;
        public static final short NETWORK_TYPE_WIFI = 1;
        public static final short NETWORK_TYPE_2G = 2;
        public static final short NETWORK_TYPE_3G = 3;
        public static final short NETWORK_TYPE_4G = 4;
    }
    /**
     * Classifies the active connection: -1 for none, not connected or on any exception, 1 for
     * Wi-Fi, 2, 3 or 4 for mobile subtypes grouped by generation, and 0 for any other transport or
     * unlisted subtype.
     */
    public static int GetNetworkType()
    {
        try {
            ConnectivityManager connectivityMgr = (ConnectivityManager)UnityPlayer.currentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
            if(connectivityMgr != null) {
                NetworkInfo netInfo = connectivityMgr.getActiveNetworkInfo();
                if(netInfo == null){
                    return AnsQueryConstants.NETWORK_TYPE_UNCONNECTED;
                }else {
                    // A network that exists but is not both available and connected counts as
                    // unconnected, not unknown.
                    if (netInfo.isAvailable() && netInfo.isConnected()) {
                        if (netInfo.getType() == ConnectivityManager.TYPE_WIFI)
                            return AnsQueryConstants.NETWORK_TYPE_WIFI;
                        else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                            switch (netInfo.getSubtype()) {
                                case TelephonyManager.NETWORK_TYPE_CDMA:
                                case TelephonyManager.NETWORK_TYPE_GPRS:
                                case TelephonyManager.NETWORK_TYPE_EDGE:
                                case TelephonyManager.NETWORK_TYPE_IDEN:
                                case TelephonyManager.NETWORK_TYPE_1xRTT:
                                    return AnsQueryConstants.NETWORK_TYPE_2G;

                                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                                case TelephonyManager.NETWORK_TYPE_HSUPA:
                                case TelephonyManager.NETWORK_TYPE_HSDPA:
                                case TelephonyManager.NETWORK_TYPE_UMTS:
                                case TelephonyManager.NETWORK_TYPE_HSPA:
                                case TelephonyManager.NETWORK_TYPE_HSPAP:
                                    return AnsQueryConstants.NETWORK_TYPE_3G;

                                case TelephonyManager.NETWORK_TYPE_LTE:
                                    return AnsQueryConstants.NETWORK_TYPE_4G;

                                // Unlisted subtypes break out of the switch and reach the final
                                // return of NETWORK_TYPE_UNKNOWN.
                                default:
                                    break;
                            }
                        }
                    } else {
                        return AnsQueryConstants.NETWORK_TYPE_UNCONNECTED;
                    }
                }
            }
        } catch (Exception e) {
            return AnsQueryConstants.NETWORK_TYPE_UNCONNECTED;
        }

        return AnsQueryConstants.NETWORK_TYPE_UNKNOWN;
    }

    public static void RegisterHeadSet() {
        AudioUtility.registerHeadSetPlug(UnityPlayer.currentActivity);
    }


    /**
     * Ends the app in three steps: finishes the activity, kills the current process by its own
     * pid, and calls System.exit as a last step.
     */
    public static void ExitApp(){
        UnityPlayer.currentActivity.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }


    public static void AddYYBSaveUpdateListener() {

    }

    public static void StartYYBCheckVersionInfo()
    {
        Log.i("Java ",	"StartYYBCheckVersionInfo");
    }

    public static void StartYYBSaveUpdate()
    {
        Log.i("Java ",	"StartYYBSaveUpdate");
    }
    public static int CheckYYBInstalled()
    {
        Log.i("Java ",	"CheckYYBInstalled");
        return 0;
    }

    /**
     * Builds text such as CoreCount:8,CoreFreq:2400,TotalMemory:5800, scaling both HardwareCheck
     * figures by 0.001 and truncating to int; e.g. a frequency value of 2,400,000 becomes 2400.
     */
    public static String WGRequestAndroidHWInfo(){
        String result = "";
        int coreNum = HardwareCheck.getNumCores();
        int iFreq = (int)(0.001 * HardwareCheck.getCpuFrequency());
        int totalMem = (int)(0.001 * HardwareCheck.getTotalRAM());
        result = "CoreCount:" + coreNum + "," + "CoreFreq:" + iFreq + "," + "TotalMemory:" + totalMem;
        return result;
    }

    /**
     * Latest PSS sample in bytes, or 0 before the sampler has stored one.
     */
    public static long GetTotalPss() {
        return g_totalPss;
    }

    /**
     * Starts a thread that samples this process's total PSS every two seconds into g_totalPss;
     * each call starts another sampler, which runs until interrupted.
     */
    public static void StartRecordPss() {
        new Thread(new Runnable() {
            public void run() {
                // The background priority keeps sampling away from the game threads.
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

                try {
                    while (true) {
                        Debug.MemoryInfo mi = new Debug.MemoryInfo();
                        if (mi != null)
                        {
                            Debug.getMemoryInfo(mi);
                            // getTotalPss reports KB, so multiplying by 1024L gives bytes in long
                            // arithmetic, e.g. 512,000 KB becomes 524,288,000 bytes.
                            g_totalPss = mi.getTotalPss() * 1024L;
                        }
                        Thread.sleep(2000);
                    }
                } catch (InterruptedException e) {
                    // An interrupt during the sleep leaves the loop and ends the thread.
                    e.printStackTrace();
                }

            }
        }).start();
    }

    /**
     * Returns the current activity's application context, or null when there is no activity or no
     * context; the notch queries below use it for package, resource and settings access.
     */
    public static Context GetUnityPlayerContext() {
        Context context = null;
        if (null != UnityPlayer.currentActivity) {
            context = UnityPlayer.currentActivity.getApplicationContext();
            if (null != context) {
                return context;
            } else {
                Log.i("TalveRix", "IsPowerCharging no context");
                return null;
            }
        } else {
            Log.i("TalveRix", "IsPowerCharging no currentActivity");
            return null;
        }
    }

    /**
     * Asks a display-compat class found by reflection whether non-immersive adjustment applies;
     * pkg only supplies the parameter type, and the app's own package name is what gets passed.
     */
    public static boolean ShouldOppoNonImmersiveAdjustForPkg(String pkg) {
        Object ret = null;
        boolean result = false;
        try {
            Class<?> cls = Class.forName("com.color.util.ColorDisplayCompatUtils");
            Method getInstance = cls.getMethod("getInstance");
            Object instance = getInstance.invoke(null);
            Method shouldAdjust = cls.getMethod("shouldNonImmersiveAdjustForPkg", pkg.getClass());
            String realpkg = UnityPlayer.currentActivity.getApplicationContext().getPackageName();
            ret = shouldAdjust.invoke(instance, realpkg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The reflected result counts only if its text equals true, ignoring case; a missing class
        // or method leaves ret null and the result false.
        if (null != ret) {
            String tmpstr = ret.toString();
            if ("true".equalsIgnoreCase(tmpstr)) {
                result = true;
            }
        } else {
            Log.println(0, "ShouldOppoNonImmersiveAdjustForPkg", "Can't found reflact method.");
        }
        return result;
    }


    /**
     * Returns a system property read through SystemProperties, but only when the package manager
     * reports a particular screen feature; otherwise an empty string.
     */
    public static String GetNotchInOppo() {

        String ret = "";
        Context context = GetUnityPlayerContext();
        if (null != context) {
            // IS_OPPO
            if (context.getPackageManager().
                    hasSystemFeature("com.oppo.feature.screen.heteromorphism")) {
                ret = SystemProperties.get("ro.oppo.screen.heteromorphism");
            }
        }

        return ret;

    }

    /**
     * Asks a feature class, loaded by reflection through the app's class loader, about two feature
     * IDs and returns true if either is supported; any reflection failure gives false.
     */
    public static boolean GetNotchInVivo() {

        boolean ret = false;
        try {
            Context context = GetUnityPlayerContext();
            if (null != context) {

                Class ftFeature = context.getClassLoader().loadClass("android.util.FtFeature");
                Method get = ftFeature.getMethod("isFeatureSupport", int.class);
                Boolean hasNotchInScreen = (boolean) get.invoke(ftFeature, 0x00000020);
                Boolean hasRoundedInScreen = (boolean) get.invoke(ftFeature, 0x00000008);
                if (hasNotchInScreen || hasRoundedInScreen) {
                    ret = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }


    /**
     * Calls a notch helper by reflection; a missing class or method is logged and leaves false, as
     * does any other exception.
     */
    public static boolean HasNotchInScreenHUAWEI(Context context) {
        boolean ret = false;
        try {

            Class HwNotchSizeUtil = context.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            ret = (boolean) get.invoke(HwNotchSizeUtil);

        } catch (ClassNotFoundException e) {
            Log.println(0, "TalveRix", "HUAWEI hasNotchInScreen ClassNotFound");
        } catch (NoSuchMethodException e) {
            Log.println(0, "TalveRix", "HUAWEI hasNotchInScreen NoSuchMethod");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Returns the helper's notch size array, or {0, 0} when the helper is missing or fails; the
     * notch-string method below formats its first two entries.
     */
    public static int[] GetNotchSizeHUAWEI(Context context) {
        int[] ret = {0, 0};
        try {
            Class HwNotchSizeUtil = context.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            ret = (int[])get.invoke(HwNotchSizeUtil);

        } catch (ClassNotFoundException e) {
            Log.println(0, "TalveRix", "HUAWEI hasNotchInScreen ClassNotFound");
        } catch (NoSuchMethodException e) {
            Log.println(0, "TalveRix", "HUAWEI hasNotchInScreen NoSuchMethod");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }


    /**
     * Returns the notch size as width,height text only when the helper reports a notch and the
     * display_notch_status setting is 0, which this code treats as the notch being shown;
     * otherwise an empty string.
     */
    public static String GetNotchInHUAWEI() {

        String ret = "";
        Context context = GetUnityPlayerContext();
        if (null != context) {
            // IS_HUAWEI
            boolean hasNotchInScreen = HasNotchInScreenHUAWEI(context);
            if (hasNotchInScreen) {
                int notchStatus = Settings.Secure.getInt(context.getContentResolver(), "display_notch_status", 0);
                boolean isShowNotchInScreen = (notchStatus == 0);
                if (isShowNotchInScreen) {

                    int[] size = GetNotchSizeHUAWEI(context);
                    // e.g. a size array of {100, 80} gives the text 100,80.
                    ret = String.format("%d,%d", size[0], size[1]);
                }

            }

        }

        return ret;

    }

    /**
     * Returns a size pair when the ro.miui.notch property is 1: the notch_height dimension twice
     * if force_black is 0, else the status bar height twice; no notch or an error gives an empty
     * string.
     */
    public static String GetNotchInMIUI() {

        String ret = "";

        try {
            Context context = GetUnityPlayerContext();
            if (null != context) {
                // IS_XIAOMI
                int notchValue = SystemProperties.getInt("ro.miui.notch", 0);
                boolean hasNotchInScreen = (notchValue == 1);
                if (hasNotchInScreen) {
                    int forceFlag = Settings.Global.getInt(context.getContentResolver(), "force_black", 0);
                    boolean isShowNotchInScreen = (forceFlag == 0);
                    if (isShowNotchInScreen) {
                        // getIdentifier returns 0 for an unknown resource, hence the > 0 test
                        // before the size is read; a missing resource falls back to 85,85.
                        int resourceId = context.getResources().getIdentifier("notch_height", "dimen", "android");
                        if (resourceId > 0) {
                            int size = context.getResources().getDimensionPixelSize(resourceId);
                            ret = String.format("%d,%d", size, size);
                        } else {
                            ret = String.format("%d,%d", 85, 85);
                        }
                    } else {
                        // Unlike the branch above, a missing status_bar_height resource leaves the
                        // empty string.
                        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
                        if (resourceId > 0) {
                            int size = context.getResources().getDimensionPixelSize(resourceId);
                            ret = String.format("%d,%d", size, size);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Copies the arguments into finals for the UI-thread runnable, which casts the current
     * activity to ICheckPermission and has it run the check; if the cast or the check throws,
     * Boot.OnPermissionCheckCallback gets Exception:<userData>: so the script still receives an
     * answer.
     */
    public static void CheckPermissionRuntime(String[] _permissionNameList,String[] _txtList, String _userData, int _remindLevel) {
        final String[] permissionList = _permissionNameList;
        final String[] txtList = _txtList;
        final String userData = _userData;
        final int remindLevel = _remindLevel;
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ICheckPermission checkPermission = (ICheckPermission)UnityPlayer.currentActivity;
                    checkPermission.CheckRuntimePermission(permissionList, txtList, userData, remindLevel);

                } catch (Exception e) {
                    e.printStackTrace();

                    UnityPlayer.UnitySendMessage("Boot", "OnPermissionCheckCallback", "Exception:" + userData + ":");
                }
            }
        });
    }

    /**
     * Synchronous check with no prompt; returns whatever RuntimePermissionChecker reports for the
     * whole list.
     */
    public static boolean CheckPermissionOnly(String[] _permissionNameList) {
        return RuntimePermissionChecker.isPermissionsGranted(UnityPlayer.currentActivity, _permissionNameList);
    }

    /**
     * Shows one notice dialog built from resource ids, replacing any earlier one held in
     * sNoticeDialog; each button is added only when its listener is given.
     */
    public static void ShowMessageBox(int index, int msgIndex, int okString, Activity _act, DialogInterface.OnClickListener onClickListener, int cancelstring, DialogInterface.OnClickListener cancelListener) {
        if (sNoticeDialog != null) {
            sNoticeDialog.dismiss();
        }
        sNoticeDialog = null;

        AlertDialog.Builder builder = new AlertDialog.Builder(_act,R.style.SskAlertDialogStyle);
        Drawable drawable = null;
        try {
            // Uses the app's own icon; if the package lookup fails the dialog simply has no icon.
            ApplicationInfo ainfo = _act.getPackageManager().getApplicationInfo(_act.getPackageName(), 0);
            drawable = ainfo.loadIcon(_act.getPackageManager());

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            drawable = null;
        }

        if (drawable != null) {
            builder.setIcon(drawable);
        }

        builder.setTitle(index);

        builder.setMessage(msgIndex);

        if (null != onClickListener) {
            builder.setPositiveButton(okString, onClickListener);
        }


        // With no cancel listener there is no negative button and back press cannot dismiss the
        // dialog, so only the positive button, if one was added, closes it.
        if (null != cancelListener) {
            builder.setNegativeButton(cancelstring, cancelListener);
        } else {
            builder.setCancelable(false);
        }

        sNoticeDialog = builder.create();
        sNoticeDialog.show();
    }

    /**
     * Requests the in-app review flow and launches it; the outcome goes to
     * Boot.HandleReviewManagerComplete as 1 for a completed launch and 0 for a missing activity,
     * an exception, a failed request or a failed launch.
     */
    public static void ShowReviewAlert()
    {
        //判断是否成功获取到了activity
        if(UnityPlayer.currentActivity != null) {
            try {
                final ReviewManager manager = ReviewManagerFactory.create(UnityPlayer.currentActivity);
                Task<ReviewInfo> request = manager.requestReviewFlow();
                request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
                    @Override
                    public void onComplete(Task<ReviewInfo> task) {
                        if (task.isSuccessful()) {
                            // We got the ReviewInfo object
                            ReviewInfo reviewInfo = task.getResult();
                            // The launch is started only after the request task succeeds, because
                            // it needs the ReviewInfo that task produced.
                            Task<Void> flow = manager.launchReviewFlow(UnityPlayer.currentActivity, reviewInfo);

                            // A failed launch task triggers both this failure listener and the
                            // completion listener below, so the script receives 0 from each.
                            flow.addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(Exception e) {
                                    Log.e("TalveRix", "ShowReviewAlert launch failed " + e.getMessage());
                                    UnityPlayer.UnitySendMessage("Boot", "HandleReviewManagerComplete", "0");


                                }
                            }).addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(Task<Void> task) {
                                    if (task.isSuccessful()) { //表示成功
                                        Log.i("TalveRix", "ShowReviewAlert launch success");

                                        UnityPlayer.UnitySendMessage("Boot", "HandleReviewManagerComplete", "1");
                                    } else {
                                        Log.i("TalveRix", "ShowReviewAlert launch failed " + task.getException().getMessage());
                                        UnityPlayer.UnitySendMessage("Boot", "HandleReviewManagerComplete", "0");
                                    }
                                }
                            });
                        } else {
                            // There was some problem, continue regardless of the result.
                            Log.e("TalveRix", "ShowReviewAlert request failed 1");
                            UnityPlayer.UnitySendMessage("Boot", "HandleReviewManagerComplete", "0");
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.e("TalveRix", "ShowReviewAlert request failed 2");
                        UnityPlayer.UnitySendMessage("Boot", "HandleReviewManagerComplete", "0");
                    }
                });
            } catch (Exception e) {
                Log.e("TalveRix", "ShowReviewAlert exception " + e.getMessage());
                UnityPlayer.UnitySendMessage("Boot", "HandleReviewManagerComplete", "0");
            }
        } else {
            UnityPlayer.UnitySendMessage("Boot", "HandleReviewManagerComplete", "0");
        }
    }


    /**
     * Plays timi.wav from the APK assets asynchronously; true means only that setup succeeded,
     * since playback starts later in onPrepared and the player releases itself on completion.
     */
    public static boolean PlayNativeTimiAudio() {
        Log.d("TalveRix","play timi audio");

        boolean success = true;
        final MediaPlayer mediaPlayer = new MediaPlayer();
        try
        {
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public void onPrepared(MediaPlayer mp) {
                    Log.d("TalveRix","start play timi audio");
                    mp.start();
                }
            });

            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    Log.d("TalveRix","play timi audio fail " + what + " " + extra);
                    // Returning false makes MediaPlayer call the completion listener, which
                    // releases the player after an error as well.
                    return false;
                }
            });

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });

            // openFd needs the asset stored uncompressed in the APK; a compressed asset throws and
            // lands in the catch below.
            AssetFileDescriptor fd = UnityPlayer.currentActivity.getResources().getAssets().openFd("timi.wav");
            mediaPlayer.setDataSource(fd);
            mediaPlayer.prepareAsync();
        }
        catch (Exception exception)
        {
            Log.e("TalveRix","play timi audio fail, exception=" + exception.getMessage());
            // The player is released here because no listener will run once setup has failed.
            mediaPlayer.release();
            success = false;
        }

        return success;
    }

    /**
     * Returns Build.VERSION.SDK_INT, or 0 if reading it throws.
     */
    public static int getAndroidVersion() {
        int n = 0;
        try {
            n = Build.VERSION.SDK_INT;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return n;
    }

    /**
     * Reflection wrapper over the platform's hidden android.os.SystemProperties; get returns an
     * empty string and getInt returns def when the reflective call fails.
     */
    public static class SystemProperties{
        public static String get(String key) {
            String value = "";
            try {
                Class<?> cls = Class.forName("android.os.SystemProperties");
                Method hideMethod = cls.getMethod("get", new Class<?>[]{String.class});
                value = (String) hideMethod.invoke(null, new Object[]{key});
            } catch (Exception e) {
                Log.e("TalveRix", "get error()", e);
            }
            return value;
        }

        public static int getInt(String key, int def) {
            int value = def;
            try {
                Class<?> cls = Class.forName("android.os.SystemProperties");
                Method hideMethod = cls.getMethod("getInt", new Class<?>[]{String.class,int.class});
                // The default is passed through to the platform call, so a missing key also yields
                // def; the cast unboxes the Integer result.
                value = (int)hideMethod.invoke(null, new Object[]{key,def});
            } catch (Exception e) {
                Log.e("TalveRix", "getInt error()", e);
            }
            return value;
        }
    }

}
