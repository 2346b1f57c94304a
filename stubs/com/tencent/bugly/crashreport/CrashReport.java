// Stand-in for the Bugly crash SDK (com.tencent.bugly.crashreport.CrashReport): keeps the user id,
// the user values, the log lines and each posted exception as a crash report, with the extra values
// and the attachment that the crash callback gives; nothing is kept before initCrashReport.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

import com.tencent.bugly.BuglyStrategy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CrashReport {
    private static final String TAG = "CrashReport";

    /** One crash report. */
    public static final class Report {
        public final int type;
        public final String name;
        public final String message;
        public final String stack;
        public final Map<String, String> extInfo;
        public final String userId;
        public final Map<String, String> userData;
        public final Map<String, String> extraValues;
        public final byte[] attachment;

        Report(int type, String name, String message, String stack, Map<String, String> extInfo,
               Map<String, String> extraValues, byte[] attachment) {
            this.type = type;
            this.name = name;
            this.message = message;
            this.stack = stack;
            this.extInfo = extInfo;
            this.userId = CrashReport.userId;
            this.userData = new LinkedHashMap<String, String>(CrashReport.userData);
            this.extraValues = extraValues;
            this.attachment = attachment;
        }
    }

    public static final List<Report> reports = Collections.synchronizedList(new ArrayList<Report>());
    public static final List<String> logs = Collections.synchronizedList(new ArrayList<String>());

    private static volatile String appId;
    private static volatile UserStrategy strategy;
    private static volatile String userId;
    private static volatile String serverUrl;
    private static final Map<String, String> userData = Collections.synchronizedMap(new LinkedHashMap<String, String>());

    public static class UserStrategy extends BuglyStrategy {
        public UserStrategy(Context context) {
        }
    }

    public static class CrashHandleCallback extends BuglyStrategy.a {
    }

    /**
     * This stub installs no handler for uncaught Java or native crashes, which the real Bugly SDK
     * sets up when it initializes, so here only postException produces reports.
     */
    public static synchronized void initCrashReport(Context context, String appId, boolean isDebug, UserStrategy strategy) {
        CrashReport.appId = appId;
        CrashReport.strategy = strategy != null ? strategy : new UserStrategy(context);
        reports.clear();
        logs.clear();
        userData.clear();
        userId = null;
        Log.i(TAG, "Bugly " + getBuglyVersion(context) + " initialized, app " + appId + ", version "
                + CrashReport.strategy.getAppVersion() + ", channel " + CrashReport.strategy.getAppChannel() + ", debug " + isDebug);
    }

    public static String getAppId() {
        return appId;
    }

    public static UserStrategy getStrategy() {
        return strategy;
    }

    public static String getBuglyVersion(Context context) {
        return "4.1.9";
    }

    public static void setUserId(String id) {
        if (strategy == null) {
            Log.w(TAG, "Can not set user ID because bugly is disable.");
            return;
        }
        userId = id;
    }

    public static String getUserId() {
        return userId;
    }

    public static void setServerUrl(String url) {
        serverUrl = url;
    }

    public static String getServerUrl() {
        return serverUrl;
    }

    public static void putUserData(Context context, String key, String value) {
        if (strategy == null) {
            Log.w(TAG, "Can not put user data because bugly is disable.");
            return;
        }
        userData.put(key, value);
    }

    public static Map<String, String> getUserData() {
        return new LinkedHashMap<String, String>(userData);
    }

    /** A crash the game caught itself; the crash callback is asked unless error callbacks are closed. */
    public static void postException(int category, String errorType, String errorMsg, String stack, Map<String, String> extInfo) {
        UserStrategy current = strategy;
        if (current == null) {
            Log.w(TAG, "Can not post crash caught because bugly is disable.");
            return;
        }
        Map<String, String> extraValues = null;
        byte[] attachment = null;
        BuglyStrategy.a callback = current.getCrashHandleCallback();
        if (callback != null && !current.isCloseErrorCallback()) {
            extraValues = callback.onCrashHandleStart(category, errorType, errorMsg, stack);
            attachment = callback.onCrashHandleStart2GetExtraDatas(category, errorType, errorMsg, stack);
        }
        reports.add(new Report(category, errorType, errorMsg, stack,
                extInfo == null ? new HashMap<String, String>() : new HashMap<String, String>(extInfo), extraValues, attachment));
        System.out.println("Bugly crash report " + category + " " + errorType + ": " + errorMsg + " (user " + userId + ")");
    }
}
