/*
 * Implements CrashInterface on top of the Bugly crash-report library. init reads the app id,
 * version, channel, debug flag and server URL from IT's configuration. It then builds a
 * UserStrategy whose crash callback attaches the text and binary extras supplied by MSDKCrash,
 * starts CrashReport, and sets the user id from the current login result. The other methods
 * forward log lines, user data, the user id and caught exceptions to the library's static calls.
 */
package com.tencent.gcloud.msdk.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.api.crash.MSDKCrash;
import com.tencent.gcloud.msdk.api.login.MSDKLogin;
import com.tencent.gcloud.msdk.api.login.MSDKLoginRet;
import com.tencent.gcloud.msdk.core.crash.CrashInterface;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;

import java.util.HashMap;
import java.util.Map;

public class BuglyCrash implements CrashInterface {

    private static final String BUGLY_APP_ID = "BUGLY_APP_ID_ANDROID";
    private static final String BUGLY_APP_VERSION = "BUGLY_APP_VERSION";
    private static final String BUGLY_REPORT_URL = "BUGLY_REPORT_URL_ANDROID";
    private static final String BUGLY_CLOSE_ERROR_CALLBACK_ANDROID = "BUGLY_CLOSE_ERROR_CALLBACK_ANDROID";

    private static final String MSDK_BUGLY_CHANNEL = "Bugly";
    private static final String BUGLY_LOG_ENABLE = "Bugly";

    private static final long BUGLY_REPORT_DELAY = 5000;

    /**
     * The level scale read by logInfo runs from 1 (error) to 5 (verbose); LogLevelSilent and any
     * other value are not forwarded.
     */
    private static final int LogLevelSilent = 0;
    private static final int LogLevelError = 1;
    private static final int LogLevelWarn = 2;
    private static final int LogLevelInfo = 3;
    private static final int LogLevelDebug = 4;
    private static final int LogLevelVerbose = 5;

    @Override
    public void init() {
        MSDKLog.d("init invoked");

        String appid = IT.getConfig(BUGLY_APP_ID, "");
        // Without an app id nothing is set up: the strategy, user id and server URL steps below
        // are all skipped.
        if (IT.isEmpty(appid)) {
            MSDKLog.e("Bugly init failed, need app id");
            return;
        }
        // Needs a current activity, because this dereference throws when MSDKPlatform has none.
        // Bugly is given the application context rather than the activity itself.
        Context context = MSDKPlatform.getActivityCur().getApplicationContext();

        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        strategy.setAppReportDelay(BUGLY_REPORT_DELAY);
        boolean isCloseCallbackError = IT.getConfig(BUGLY_CLOSE_ERROR_CALLBACK_ANDROID, false);
        strategy.setCloseErrorCallback(isCloseCallbackError);
        strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
            @Override
            public synchronized Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
                String typeName = "unknown";
                switch (crashType) {
                    case 0:
                        typeName = "JAVA_CRASH";
                        break;
                    case 1:
                        typeName = "JAVA_CATCH";
                        break;
                    case 2:
                        typeName = "JAVA_NATIVE";
                        break;
                    case 3:
                        typeName = "JAVA_U3D";
                        break;
                    default:
                        break;
                }
                MSDKLog.d("Crash happen type : " + crashType + ", typeName : " + typeName + ", errorType : " + errorType + ", errorMessage : " + errorMessage + ", errorStack: " + errorStack);
                // The superclass result is kept and extended; a null result is replaced by an
                // empty map so that extmsg can still be added.
                Map<String, String> extraDatas = super.onCrashHandleStart(crashType, errorType, errorMessage, errorStack);
                if (extraDatas == null) {
                    extraDatas = new HashMap<>();
                }
                // Any failure here is caught, including a null message from
                // attachmentMessageForException, so the handler still returns the map, just
                // without extmsg.
                try {
                    String extraMessage = MSDKCrash.attachmentMessageForException();
                    if (extraMessage.length() > 0) {
                        MSDKLog.d("bugly extra message report ok, message : " + extraMessage);
                        extraDatas.put("extmsg", extraMessage);
                    } else {
                        MSDKLog.d("bugly extra message is empty");
                    }
                } catch (Exception e) {
                    MSDKLog.e("onCrashHandleStart extra message report error, message : " + e.getMessage());
                }
                return extraDatas;
            }

            @Override
            public byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType, String errorMessage, String errorStack) {
                // Returns null when MSDKCrash has no attachment, has an empty one or throws, so no
                // binary extra is attached.
                byte[] extraBinaryMessage = null;
                try {
                    byte[] attachment = MSDKCrash.attachmentForException();
                    if (attachment != null && attachment.length > 0) {
                        MSDKLog.d("bugly extraBinaryMessage datas report ok");
                        extraBinaryMessage = attachment;
                    } else {
                        MSDKLog.d("bugly extraBinaryMessage datas is empty");
                    }
                } catch (Exception e) {
                    MSDKLog.e("onCrashHandleStart2GetExtraDatas exception, message : " + e.getMessage());
                }
                return extraBinaryMessage;
            }
        });

        String buglyAppVersion = IT.getConfig(BUGLY_APP_VERSION, "");
        // A configured version wins; otherwise the package's own version name and code are
        // combined by getAppVersionNameAndCode.
        if (IT.isNonEmpty(buglyAppVersion)) {
            strategy.setAppVersion(buglyAppVersion);
            MSDKLog.d("BuglyStat setAppVersion buglyAppVersion : " + buglyAppVersion);
        } else {
            String appVersion = getAppVersionNameAndCode(context);
            strategy.setAppVersion(appVersion);
            MSDKLog.d("BuglyStat setAppVersion defaultVersion : " + appVersion);
        }

        strategy.setAppChannel(IT.getConfigChannelID(""));

        boolean isDebug = IT.getDebugConfig(BUGLY_LOG_ENABLE, false);

        CrashReport.initCrashReport(context, appid, isDebug, strategy);
        // getOpenId never returns null, so a user who is not logged in gets an empty user id.
        String openid = getOpenId();
        MSDKLog.d("Bugly setUserId with: " + openid);
        setUserId(openid);

        String report_server_url = IT.getConfig(BUGLY_REPORT_URL, "");
        // Called unconditionally with whatever the config holds, including its default when the
        // entry is absent.
        CrashReport.setServerUrl(report_server_url);
        MSDKLog.d("setServerUrl with " + BUGLY_REPORT_URL + " : " + report_server_url);

        IT.reportPlugin("5.16.000.4108", MSDK_BUGLY_CHANNEL, CrashReport.getBuglyVersion(context), null, null);

    }

    @Override
    public void logInfo(int lv, String tag, String log) {
        MSDKLog.d("logInfo invoked, level : " + lv + ", tag : " + tag + ", log : " + log);
        // Maps the numeric levels onto BuglyLog calls. 0 (LogLevelSilent), negative values and
        // anything above 5 fall to default and are dropped, though the debug line above is still
        // written.
        switch (lv) {
            case LogLevelError:
                BuglyLog.e(tag, log);
                break;
            case LogLevelWarn:
                BuglyLog.w(tag, log);
                break;
            case LogLevelInfo:
                BuglyLog.i(tag, log);
                break;
            case LogLevelDebug:
                BuglyLog.d(tag, log);
                break;
            case LogLevelVerbose:
                BuglyLog.v(tag, log);
                break;
            default:
                break;
        }
    }

    @Override
    public void setUserValue(String key, String value) {
        MSDKLog.d("setUserValue invoked, key : " + key + ", value : " + value);
        // Uses MSDKPlatform.getActivity(), so an activity must be available when this is called.
        CrashReport.putUserData(MSDKPlatform.getActivity().getApplicationContext(), key, value);
    }

    @Override
    public void setUserId(String openid) {
        // Null is replaced by an empty string before it reaches CrashReport.setUserId.
        if (openid == null) {
            openid = "";
        }
        CrashReport.setUserId(openid);
        MSDKLog.d("set user id as " + openid);
    }

    /**
     * Builds the fallback version string. Name "2.1" with code 30 gives "2.1.30", and code 0
     * leaves "2.1". A missing package or an empty name yields "1.0" with no code appended.
     */
    private String getAppVersionNameAndCode(Context context) {
        PackageManager manager = context.getPackageManager();
        PackageInfo info;
        int versionCode = 0;
        String versionName = "";
        try {
            info = manager.getPackageInfo(context.getPackageName(), 0);
            versionCode = info.versionCode;
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            MSDKLog.d(" getAppVersionNameAndCode exception : " + e.getMessage());
        }
        if (IT.isEmpty(versionName)) {
            MSDKLog.e(" BuglyCrash versionName is null, plz check! ");
            versionName = "1.0";
        } else if (versionCode != 0) {
            versionName += "." + versionCode;
        }
        return versionName;
    }

    /**
     * Returns the logged-in openID, or an empty string when there is no login result or its openID
     * is empty; it never returns null.
     */
    private String getOpenId() {
        String openid = null;
        MSDKLoginRet loginRet = MSDKLogin.getLoginRet();
        if (loginRet != null && IT.isNonEmpty(loginRet.openID)) {
            openid = loginRet.openID;
        }
        if (openid == null) {
            openid = "";
        }
        return openid;
    }

    @Override
    public void reportException(int type, String exceptionName, String exceptionMsg, String exceptionStack, HashMap<String, String> extInfo) {
        MSDKLog.d("Bugly Crash reportException type : " + type + " , exceptionName : " + exceptionName + " , exceptionMsg : " + exceptionMsg
                + " , exceptionStack : " + exceptionStack + " , extInfo : " + extInfo);
        // Passes the type and details straight to CrashReport.postException without checks.
        CrashReport.postException(type, exceptionName, exceptionMsg, exceptionStack, extInfo);
    }

}
