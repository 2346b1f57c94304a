/*
 * Shares text or an image through the Android system chooser; the other friend operations report
 * code 7. share checks the request, the activity and the field the type needs, then dispatches.
 * Text goes to systemShareText. An image path that is not a web URL goes to systemShareLocalImg. A
 * web URL goes to dealNetImg, which fetches the bitmap through IT.queryBitmap and saves it as PNG
 * under a fixed name in a "system-share" storage directory. It then rewrites reqInfo.imagePath to
 * that file and calls systemShareLocalImg, so local and network images both end in the same
 * chooser code. Because the temp file name is fixed, each network share replaces the previous
 * one's file.
 */
package com.tencent.gcloud.msdk.friend;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.util.Patterns;

import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.api.MSDKRet;
import com.tencent.gcloud.msdk.api.friend.MSDKFriendReqInfo;
import com.tencent.gcloud.msdk.api.friend.MSDKFriendRet;
import com.tencent.gcloud.msdk.core.MSDKInnerCallback;
import com.tencent.gcloud.msdk.core.friend.IFriend;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemFriend implements IFriend {
    /**
     * Fixed name reused by every network image share; the newest download overwrites the last.
     */
    private static final String MSDKSystemShareFileName = "MSDKSystmShareTemp.png";
    /**
     * Appended to the app's package name to form the FileProvider authority, which must match a
     * provider declared for the app or getUriForFile fails.
     */
    private static final String MSDK_SYSTEM_FILE_PROVIDER = ".system.provider";
    private final String SYSTEM_FRIEND_REPORT_TYPE = "SystemFriend";

    public SystemFriend(String seq) {
        MSDKLog.d("[ " + seq + " ] SystemFriend initialize");
    }

    @Override
    public boolean isBackendSupported(int methodId, int type, String seq) {
        MSDKLog.d("[ " + seq + " ] SystemFriend isBackendSupported returns false");
        return false;
    }

    @Override
    public boolean needOpenid2Uid(int methodId, MSDKFriendReqInfo reqInfo, String seq) {
        MSDKLog.d("[ " + seq + " ] SystemFriend needOpenid2Uid returns false");
        return false;
    }

    @Override
    public void sendMessage(MSDKFriendReqInfo reqInfo, String seq, int observerId) {
        MSDKLog.d("[ " + seq + " ] System sendMessage is not support");
        IT.onPluginRetCallback(observerId, new MSDKRet(212, 7), seq);
    }

    @Override
    public void share(MSDKFriendReqInfo reqInfo, String seq, int observerId) {
        if (reqInfo == null) {
            IT.onPluginRetCallback(observerId, new MSDKRet(211, 11, -1, "execute MSDKPlatform.initialize() first"), seq);
            MSDKLog.e("[ " + seq + " ] System share failed, reqInfo is null");
            return;
        }
        MSDKLog.d("[ " + seq + " ] System share with args reqInfo : " + reqInfo.toString() + ", observerId : " + observerId);
        if (MSDKPlatform.getActivity() == null) {
            IT.onPluginRetCallback(observerId, new MSDKRet(211, 17, -1, "execute MSDKPlatform.initialize() first"), seq);
            MSDKLog.e("[ " + seq + " ] System share failed, execute MSDKPlatform.initialize() first");
        } else if (10000 == reqInfo.type && IT.isEmpty(reqInfo.desc)) {
            IT.onPluginRetCallback(observerId, new MSDKRet(211, 11, -1, "System share text failed, reqInfo.desc is null"), seq);
            MSDKLog.e("[ " + seq + " ] System share text failed, reqInfo.desc is null");
        } else if (10002 == reqInfo.type && IT.isEmpty(reqInfo.imagePath)) {
            IT.onPluginRetCallback(observerId, new MSDKRet(211, 11, -1, "System share image failed, reqInfo.imagePath is null"), seq);
            MSDKLog.e("[ " + seq + " ] System share image failed, reqInfo.imagePath is null");
        } else {
            switch (reqInfo.type) {
                case 10000:
                    systemShareText(reqInfo, observerId, seq);
                    break;
                case 10002:
                    // A path matching Patterns.WEB_URL is downloaded first; anything else is
                    // treated as a file path on the device.
                    if (!Patterns.WEB_URL.matcher(reqInfo.imagePath).matches()) {
                        systemShareLocalImg(reqInfo, observerId, seq);
                        break;
                    } else {
                        dealNetImg(reqInfo, observerId, seq);
                        break;
                    }
                default:
                    IT.onPluginRetCallback(observerId, new MSDKRet(211, 7, -1, "share type is not support"), seq);
                    MSDKLog.e("[ " + seq + " ] System share type = " + reqInfo.type + " is not support ");
                    break;
            }
            // Logged right after dispatch, so for a network image the download and save may still
            // be in progress.
            IT.reportLog(SYSTEM_FRIEND_REPORT_TYPE, seq, "{\"method\":\"share\"}");
        }
    }

    /**
     * Wraps the send intent in a chooser so the user picks the target app; a null title becomes
     * "", and code 0 is reported once the chooser is started, not when the target app finishes.
     */
    public void systemShareText(MSDKFriendReqInfo reqInfo, int observerId, String seq) {
        MSDKLog.d("[ " + seq + " ] systemShareText with args reqInfo : " + reqInfo.toString() + ", observerId : " + observerId);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, reqInfo.desc);
        Activity activity = MSDKPlatform.getActivity();
        if (activity != null) {
            String title = reqInfo.title;
            if (title == null) {
                title = "";
            }
            activity.startActivity(Intent.createChooser(shareIntent, title));
            MSDKLog.d("[ " + seq + " ] systemShareText success ");
            IT.onPluginRetCallback(observerId, new MSDKRet(211, 0, -1), seq);
            return;
        }
        MSDKLog.e("[ " + seq + " ] systemShareText failed, execute MSDKPlatform.initialize() first!");
        IT.onPluginRetCallback(observerId, new MSDKRet(211, 17, -1), seq);
    }

    /**
     * Returns at once after starting IT.queryBitmap; the outcome arrives later, either as an
     * MSDKRet through onResult or as a bitmap map through onNotify.
     */
    public void dealNetImg(final MSDKFriendReqInfo reqInfo, final int observerId, final String seq) {
        MSDKLog.d("[ " + seq + " ] dealNetImg with args reqInfo : " + reqInfo.toString() + ", observerId : " + observerId);
        if (MSDKPlatform.getActivity() == null) {
            MSDKLog.d("[ " + seq + " ] dealNetImg failed, execute MSDKPlatform.initialize() first!");
            IT.onPluginRetCallback(observerId, new MSDKRet(211, 17, -1), seq);
            return;
        }
        IT.queryBitmap(new MSDKInnerCallback<HashMap<String, Bitmap>>() {
            @Override
            public void onResult(MSDKRet ret) {
                MSDKLog.d("[ " + seq + " ] queryBitmap onResult : " + ret.toString());
                // The ret from the bitmap query is relabeled with the share method id 211 so the
                // observer sees it as the share's result.
                ret.methodNameID = 211;
                IT.onPluginRetCallback(observerId, ret, seq);
            }

            @Override
            public void onNotify(HashMap<String, Bitmap> bitmapMap) {
                // The map is looked up by the original URL, which is still in reqInfo.imagePath
                // here; it is replaced only after the PNG is written.
                if (IT.isEmpty(bitmapMap) || bitmapMap.get(reqInfo.imagePath) == null) {
                    MSDKLog.e("[ " + seq + " ] failed to deal image : " + reqInfo.imagePath);
                    IT.onPluginRetCallback(observerId, new MSDKRet(211, 11, -1, "failed to deal image"), seq);
                    return;
                }
                FileOutputStream outputStream = null;
                try {
                    Bitmap bitmap = bitmapMap.get(reqInfo.imagePath);
                    // A null directory means no usable storage, reported as code 3 before any file
                    // is opened.
                    File saveDir = IT.getStoragePath(MSDKPlatform.getActivity(), "system-share");
                    if (saveDir == null) {
                        MSDKLog.e("[ " + seq + " ] failed to save image : " + reqInfo.imagePath);
                        IT.onPluginRetCallback(observerId, new MSDKRet(211, 3, -1, "failed to save image"), seq);
                        return;
                    }
                    File saveFile = new File(saveDir, MSDKSystemShareFileName);
                    // Removes the previous share's image before this one is written under the same
                    // name.
                    if (saveFile.exists()) {
                        saveFile.delete();
                    }
                    outputStream = new FileOutputStream(saveFile);
                    // PNG is lossless, so the quality argument 100 has no effect; on success the
                    // request now points at the saved file, and systemShareLocalImg shares it
                    // through the same path as a local image.
                    if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)) {
                        reqInfo.imagePath = saveFile.getAbsolutePath();
                        systemShareLocalImg(reqInfo, observerId, seq);
                        return;
                    }
                    MSDKLog.e("[ " + seq + " ] failed to save bitmap");
                    IT.onPluginRetCallback(observerId, new MSDKRet(211, 3, -1, "failed to save bitmap"), seq);
                } catch (Exception ee) {
                    MSDKLog.e("[ " + seq + " ] failed to compress bitmap : " + ee.getMessage());
                    IT.onPluginRetCallback(observerId, new MSDKRet(211, 3, -1, "failed to compress bitmap"), seq);
                } finally {
                    // Runs on every exit from the try, including the early returns, so the stream
                    // is closed whether saving succeeded or not.
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (Exception e) {
                            MSDKLog.e("close output stream error : " + e.getMessage());
                        }
                    }
                }
            }
        }, reqInfo.imagePath);
    }

    /**
     * Shares the file at reqInfo.imagePath through the chooser; a missing file gives code 11 and
     * no chooser appears.
     */
    public void systemShareLocalImg(MSDKFriendReqInfo reqInfo, int observerId, String seq) {
        Uri uri;
        MSDKLog.d("[ " + seq + " ] systemShareLocalImg with args reqInfo : " + reqInfo.toString() + ", observerId : " + observerId);
        Intent localShareIntent = new Intent(Intent.ACTION_SEND);
        localShareIntent.setType("image/*");
        File imagePath = new File(reqInfo.imagePath);
        if (imagePath.exists()) {
            // From API 23 on, a content URI from FileProvider is used. getUriForFile throws
            // IllegalArgumentException when the file lies outside the provider's configured paths.
            // Older versions get a file URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // For example, package com.example.game gives the authority
                // com.example.game.system.provider.
                String providerAuth = MSDKPlatform.getActivity().getApplication().getPackageName() + MSDK_SYSTEM_FILE_PROVIDER;
                MSDKLog.d("[ " + seq + " ] providerAuth path : " + providerAuth);
                uri = FileProvider.getUriForFile(MSDKPlatform.getActivity(), providerAuth, imagePath);
            } else {
                uri = Uri.fromFile(imagePath);
            }
            // Guard before the URI is attached; without a URI the target app would receive no
            // image.
            if (uri == null) {
                MSDKLog.e("[ " + seq + " ] systemShareImg failed, uri is null");
                IT.onPluginRetCallback(observerId, new MSDKRet(211, 11, -1, "uri is null"), seq);
                return;
            }
            MSDKLog.d("[ " + seq + " ]" + "imagePath" + " is : " + reqInfo.imagePath + " and " + "uri" + " is : " + uri);
            localShareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            // The receiving app may read the content URI.
            localShareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Activity activity = MSDKPlatform.getActivity();
            // Activity read again just before launching, so a null activity here gives code 17
            // instead of a crash in startActivity.
            if (activity != null) {
                // A null title becomes "", matching the text share.
                String title = reqInfo.title;
                if (title == null) {
                    title = "";
                }
                activity.startActivity(Intent.createChooser(localShareIntent, title));
                MSDKLog.d("[ " + seq + " ] systemShareImg success ");
                IT.onPluginRetCallback(observerId, new MSDKRet(211, 0, -1), seq);
                return;
            }
            MSDKLog.e("[ " + seq + " ] systemShareImg failed, execute MSDKPlatform.initialize() first!");
            IT.onPluginRetCallback(observerId, new MSDKRet(211, 17, -1), seq);
            return;
        }
        // Reached when the local path does not exist, including a download that was saved and then
        // deleted before this check.
        MSDKLog.e("[ " + seq + " ] systemShareImg failed, imagePath : " + imagePath.getAbsolutePath() + " is not exist");
        IT.onPluginRetCallback(observerId, new MSDKRet(211, 11, -1, "imagePath is not exist"), seq);
    }

    @Override
    public void sendToGameCenter(MSDKFriendReqInfo reqInfo, String seq, int observerId) {
        MSDKLog.d("[ " + seq + " ] System sendToGameCenter is not support");
        IT.onPluginRetCallback(observerId, new MSDKRet(215, 7), seq);
    }

    @Override
    public void addFriend(MSDKFriendReqInfo reqInfo, String seq, int observerId) {
        MSDKLog.d("[ " + seq + " ] System addFriend is not support");
        IT.onPluginRetCallback(observerId, new MSDKRet(214, 7), seq);
    }

    @Override
    public void queryFriends(final String subChannel, final int page, final int count, final boolean isInGame, final String seq, final String extra) {
        MSDKLog.d("[ " + seq + " ] System queryFriends is not support");
        MSDKFriendRet ret = null;
        try {
            ret = new MSDKFriendRet(new JSONObject());
            ret.retCode = 7;
            ret.retMsg = IT.getRetMsg(ret.retCode);
            ret.methodNameID = 213;
        } catch (JSONException e) {
            MSDKLog.e("[ " + seq + " ] queryFriends json exception:" + e.getMessage());
        }
        IT.onPluginRetCallback(202, ret, seq);
    }
}
