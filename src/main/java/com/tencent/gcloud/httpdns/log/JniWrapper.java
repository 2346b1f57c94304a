package com.tencent.gcloud.httpdns.log;

/**
 * Both calls return false instead of throwing when the native call fails.
 */
final class JniWrapper {

    public static boolean setLogLevel(int LogLevel) {
        try {
            Jni.setLogLevel(LogLevel);
            return true;
        } catch (Throwable ignored) {
        }
        return false;
    }

    public static boolean logWrite2(int type, String msg) {
        try {
            Jni.logWrite2(type, msg);
            return true;
        } catch (Throwable ignored) {
        }
        return false;
    }

}
