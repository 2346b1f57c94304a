/*
 * Package-private guard around the native log calls: each method returns true if the native call
 * completed and false if it threw any Throwable, which is discarded.
 */
package com.tencent.gcloud.gem.log;

final class JniWrapper {

    public static boolean setLogLevel(int level) {
        boolean ret = true;
        try {
            Jni.setLogLevel(level);
        } catch (Throwable ignored) {
            ret = false;
        }

        return ret;
    }

    public static boolean logWrite2(int level, String msg) {
        boolean ret = true;
        try {
            Jni.logWrite2(level, msg);
        } catch (Throwable ignored) {
            ret = false;
        }

        return ret;
    }
}
