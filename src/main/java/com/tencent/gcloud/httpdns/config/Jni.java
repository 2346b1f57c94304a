package com.tencent.gcloud.httpdns.config;

/**
 * Native remote config lookups. Call them through JniWrapper, which returns the default on failure.
 */
public final class Jni {
    public native static int getInt(String key, int defaultValue);
    public native static long getLong(String key, long defaultValue);
    public native static double getDouble(String key, double defaultValue);
    public native static boolean getBool(String key, boolean defaultValue);
    public native static String getString(String key, String defaultValue);
}
