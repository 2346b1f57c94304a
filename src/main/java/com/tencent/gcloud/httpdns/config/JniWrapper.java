/*
 * Wraps each typed Jni config getter so that any Throwable it raises is swallowed and the caller's
 * default is returned instead; a config read therefore never throws to its caller.
 */
package com.tencent.gcloud.httpdns.config;

public class JniWrapper {

    public static int getInt(String key, int defaultValue) {
        // Catching Throwable rather than Exception also covers errors such as UnsatisfiedLinkError
        // or NoClassDefFoundError when the Jni class or its methods cannot be linked.
        try {
            return Jni.getInt(key, defaultValue);
        } catch (Throwable ignored) {
        }
        return defaultValue;
    }

    public static long getLong(String key, long defaultValue) {
        try {
            return Jni.getLong(key, defaultValue);
        } catch (Throwable ignored) {
        }
        return defaultValue;
    }

    public static double getDouble(String key, double defaultValue) {
        try {
            return Jni.getDouble(key, defaultValue);
        } catch (Throwable ignored) {
        }
        return defaultValue;
    }

    public static boolean getBool(String key, boolean defaultValue) {
        try {
            return Jni.getBool(key, defaultValue);
        } catch (Throwable ignored) {
        }
        return defaultValue;
    }

    public static String getString(String key, String defaultValue) {
        try {
            return Jni.getString(key, defaultValue);
        } catch (Throwable ignored) {
        }
        return defaultValue;
    }

}
