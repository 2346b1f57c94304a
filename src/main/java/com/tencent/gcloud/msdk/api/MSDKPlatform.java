/*
 * Holds the game Activity and, through lifecycle callbacks on its Application, the Activity most
 * recently resumed, so the rest of the SDK can reach either without being handed one. initialize
 * must run first. Until then getActivity and getActivityCur return null and Tools.isAppInstalled
 * returns false. The nested Login, Account and WebView classes are native entry points that return
 * nothing, so their results arrive later through callbacks.
 */
package com.tencent.gcloud.msdk.api;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.tencent.gcloud.msdk.tools.MSDKDeviceInfo;
import com.tencent.gcloud.msdk.tools.MSDKLog;

/**
 * 描述：MSDK对外接口入口，保存游戏Activity
 */
public class MSDKPlatform {

    /**
     * Cleared by the tracker when this Activity is destroyed, so it can become null again after
     * initialize.
     */
    private static Activity sActivity;
    /**
     * Written only by ActivityTracker: set on resume and cleared on destroy.
     */
    private static Activity sActivityCur;
    /**
     * Remembered so that a repeat initialize from the same Application does not register a second
     * tracker, which would make every callback run twice.
     */
    private static Application sApplication;

    /**
     * Keeps the game activity and follows the activities of its application, so getActivityCur
     * answers the one on top.
     */
    public static synchronized void initialize(Activity activity) {
        sActivity = activity;
        Application app = activity.getApplication();
        if (app != null && app != sApplication) {
            sApplication = app;
            app.registerActivityLifecycleCallbacks(new ActivityTracker());
        }
        MSDKLog.d("MSDKPlatform initialize with " + activity);
    }

    /** 游戏Activity */
    public static Activity getActivity() {
        return sActivity;
    }

    /** 当前最上层的Activity，没有时为游戏Activity */
    public static Activity getActivityCur() {
        // Read once into a local so that a destroy in between cannot null the field after the
        // check and before the return.
        Activity cur = sActivityCur;
        return cur != null ? cur : sActivity;
    }

    private static class ActivityTracker implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // The last Activity resumed becomes current. Pausing does not clear it, so it stays
            // current until another Activity resumes or it is destroyed.
            sActivityCur = activity;
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Clears only references to this exact Activity, so destroying an unrelated one leaves
            // both fields as they were.
            if (activity == sActivityCur) {
                sActivityCur = null;
            }
            if (activity == sActivity) {
                sActivity = null;
            }
        }
    }

    public static class Tools {

        public static boolean isAppInstalled(String packageName) {
            // Uses the game Activity, not the current one, as the Context, and answers false when
            // none is held.
            Activity activity = sActivity;
            return activity != null && MSDKDeviceInfo.isAppInstalled(activity, packageName);
        }
    }

    /** 登录模块，实现在MSDK核心中，结果经登录回调（101）返回 */
    public static class Login {

        public static native void canBind(String channel, String channelInfo, String extraJson);

        public static native void bind(String channel, String permissions, String subChannel, String extraJson);
    }

    /** 账号模块，实现在MSDK核心中，结果经账号回调返回 */
    public static class Account {

        public static native void getReceiveEmail(String channel, String account, int accountType, String langType,
                                                  String areaCode, String extraJson);

        public static native void requestVerifyCode(String channel, String account, int codeType, int accountType,
                                                    String langType, String areaCode, String extraJson);
    }

    /** 内置浏览器，实现在MSDK核心中，结果经WebView回调（401）返回 */
    public static class WebView {

        public static native void openUrl(String url, int screenType, boolean isFullScreen, boolean isUseURLEncode,
                                          String extraJson, boolean isBrowser);
    }
}
