package com.tencent.gcloud.httpdns.report;

/**
 * Native report calls. Use JniWrapper, which turns any Throwable into a return value.
 */
public final class Jni {
    public native static long createReportEvent(int env, String eventName);
    public native static void addSS(long token, String key, String value);
    public native static void addIS(long token, int keyId, String value);
    public native static void addIL(long token, int keyId, long value);
    public native static void report(long token);
    public native static void destroyReportEvent(long token);
}
