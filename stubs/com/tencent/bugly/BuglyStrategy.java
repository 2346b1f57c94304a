// Stand-in for the Bugly crash SDK's settings (com.tencent.bugly.BuglyStrategy) and its crash
// callback base.
package com.tencent.bugly;

import java.util.Map;

public class BuglyStrategy {
    private String appVersion;
    private String appChannel;
    private long appReportDelay;
    private boolean closeErrorCallback;
    private a crashHandleCallback;

    public synchronized BuglyStrategy setAppVersion(String appVersion) {
        this.appVersion = appVersion;
        return this;
    }

    public synchronized String getAppVersion() {
        return appVersion;
    }

    public synchronized BuglyStrategy setAppChannel(String appChannel) {
        this.appChannel = appChannel;
        return this;
    }

    public synchronized String getAppChannel() {
        return appChannel;
    }

    public synchronized BuglyStrategy setAppReportDelay(long delayMillis) {
        this.appReportDelay = delayMillis;
        return this;
    }

    public synchronized long getAppReportDelay() {
        return appReportDelay;
    }

    /** true: exceptions the game posts itself do not call the crash callback. */
    public synchronized BuglyStrategy setCloseErrorCallback(boolean close) {
        this.closeErrorCallback = close;
        return this;
    }

    public synchronized boolean isCloseErrorCallback() {
        return closeErrorCallback;
    }

    public synchronized BuglyStrategy setCrashHandleCallback(a callback) {
        this.crashHandleCallback = callback;
        return this;
    }

    public synchronized a getCrashHandleCallback() {
        return crashHandleCallback;
    }

    /** The crash callback: the extra values and the attachment sent with a crash report. */
    public static class a {
        public static final int CRASHTYPE_JAVA_CRASH = 0;
        public static final int CRASHTYPE_JAVA_CATCH = 1;
        public static final int CRASHTYPE_NATIVE = 2;
        public static final int CRASHTYPE_U3D = 3;

        public synchronized Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
            return null;
        }

        public synchronized byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType, String errorMessage, String errorStack) {
            return null;
        }
    }
}
