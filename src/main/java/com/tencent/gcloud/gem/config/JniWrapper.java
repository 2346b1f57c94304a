/*
 * Guards every native config getter. The result starts as the caller's default and is replaced
 * only if the native call returns normally. Any Throwable, such as UnsatisfiedLinkError when the
 * native library is not loaded, is swallowed.
 */
package com.tencent.gcloud.gem.config;

public class JniWrapper {

    public static int getInt(String key, int defVal) {
        // If Jni.getInt throws, ret still holds defVal, so getInt("k", 7) yields 7 without native
        // support.
        int ret = defVal;
        try {
            ret = Jni.getInt(key, defVal);
        } catch (Throwable ignored) {
        }

        return ret;
    }

    public static long getLong(String key, long defVal) {
        long ret = defVal;
        try {
            ret = Jni.getLong(key, defVal);
        } catch (Throwable ignored) {
        }

        return ret;
    }

    public static double getDouble(String key, double defVal) {
        double ret = defVal;
        try {
            ret = Jni.getDouble(key, defVal);
        } catch (Throwable ignored) {
        }

        return ret;
    }

    public static boolean getBool(String key, boolean defVal) {
        boolean ret = defVal;
        try {
            ret = Jni.getBool(key, defVal);
        } catch (Throwable ignored) {
        }

        return ret;
    }

    public static String getString(String key, String defVal) {
        // A null defVal comes back as null when the native call fails.
        String ret = defVal;
        try {
            ret = Jni.getString(key, defVal);
        } catch (Throwable ignored) {
        }

        return ret;
    }
}
