/*
 * Wraps native report-event calls so no Throwable reaches the caller. An event is a long handle
 * from createReportEvent. addSS, addIS and addIL attach key/value pairs to it by string or int
 * key, and the same handle goes to report and destroyReportEvent. Each of these returns false only
 * if its native call threw. GSDKLogCallback forwards a log string the same way.
 */
package com.tencent.gcloud.gem.jni;

import com.tencent.gsdk.utils.Logger;

public final class JniWrapper {

    /**
     * Handle value meaning no event; createReportEvent returns it when the native call throws, so
     * callers can compare against 0 to detect that failure.
     */
    public static final long INVALID_EVENT = 0L;

    public static long createReportEvent(int env, String eventName) {
        long ret = INVALID_EVENT;
        try {
            ret = Jni.createReportEvent(env, eventName);
        } catch (Throwable ignored) {
        }
        return ret;
    }

    public static boolean addSS(long event, String key, String value) {
        // Starts true and flips to false only on a Throwable, so a false result means the native
        // call threw, not whether the pair was stored.
        boolean ret = true;
        try {
            Jni.addSS(event, key, value);
        } catch (Throwable ignored) {
            ret = false;
        }

        return ret;
    }

    public static boolean addIS(long event, int key, String value) {
        boolean ret = true;
        try {
            Jni.addIS(event, key, value);
        } catch (Throwable ignored) {
            ret = false;
        }

        return ret;
    }

    public static boolean addIL(long event, int key, long value) {
        boolean ret = true;
        try {
            Jni.addIL(event, key, value);
        } catch (Throwable ignored) {
            ret = false;
        }

        return ret;
    }

    public static boolean report(long event) {
        boolean ret = true;
        try {
            Jni.report(event);
        } catch (Throwable ignored) {
            ret = false;
        }

        return ret;
    }

    public static boolean destroyReportEvent(long event) {
        boolean ret = true;
        try {
            Jni.destroyReportEvent(event);
        } catch (Throwable ignored) {
            ret = false;
        }

        return ret;
    }

    public static boolean GSDKLogCallback(String info) {
        boolean ret = true;
        try {
            Jni.GSDKLogCallback(info);
        } catch (Throwable thr) {
            Logger.d("GSDKLogCallback failed", thr);
            ret = false;
        }
        return ret;
    }
}
