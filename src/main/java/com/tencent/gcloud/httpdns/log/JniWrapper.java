/*
 * Calls this package's Jni log functions and returns whether the call completed; any Throwable
 * becomes false, so logging never throws.
 */
package com.tencent.gcloud.httpdns.log;

final class JniWrapper {

    public static boolean setLogLevel(int level) {
        try {
            Jni.setLogLevel(level);
            return true;
        } catch (Throwable ignored) {
        }
        return false;
    }

    public static boolean logWrite2(int level, String msg) {
        try {
            Jni.logWrite2(level, msg);
            return true;
        } catch (Throwable ignored) {
        }
        return false;
    }

}
