package com.tencent.gcloud.gem.jni;

/**
 * Native report and engine-callback calls. Use JniWrapper, which absorbs any Throwable they raise.
 */
public final class Jni {
    public native static long createReportEvent(int env, String eventName);
    public native static void addSS(long event, String key, String value);
    public native static void addIS(long event, int keyId, String value);
    public native static void addIL(long event, int keyId, long value);
    public native static void report(long event);
    public native static void destroyReportEvent(long event);
    public native static void GSDKLogCallback(String info);
}
