/*
 * Wraps each native report call in a catch of any Throwable, including Errors, so failures from
 * native code never reach callers. Instead, token creation returns INVALID_EVENT and the other
 * methods return false.
 */
package com.tencent.gcloud.httpdns.report;

final class JniWrapper {

    /**
     * Token value returned when native creation throws; ReportBridge exposes it as
     * INVALID_EVENT_TOKEN.
     */
    public static final long INVALID_EVENT = 0L;

    public static long createReportEvent(int env, String eventName) {
        long result = INVALID_EVENT;
        try {
            result = Jni.createReportEvent(env, eventName);
        } catch (Throwable e) {
        }
        return result;
    }

    public static boolean addSS(long token, String key, String value) {
        boolean result = false;
        try {
            Jni.addSS(token, key, value);
            // True means only that the native call did not throw.
            result = true;
        } catch (Throwable e) {
        }
        return result;
    }

    public static boolean addIS(long token, int keyId, String value) {
        boolean result = false;
        try {
            Jni.addIS(token, keyId, value);
            result = true;
        } catch (Throwable e) {
        }
        return result;
    }

    public static boolean addIL(long token, int keyId, long value) {
        boolean result = false;
        try {
            Jni.addIL(token, keyId, value);
            result = true;
        } catch (Throwable e) {
        }
        return result;
    }

    public static boolean report(long token) {
        boolean result = false;
        try {
            Jni.report(token);
            result = true;
        } catch (Throwable e) {
        }
        return result;
    }

    public static boolean destroyReportEvent(long token) {
        boolean result = false;
        try {
            Jni.destroyReportEvent(token);
            result = true;
        } catch (Throwable e) {
        }
        return result;
    }

}
