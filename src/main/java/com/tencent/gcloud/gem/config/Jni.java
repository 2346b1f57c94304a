/*
 * Native config getters, one per value type; each receives a key with a default, and
 * config.JniWrapper calls them only inside a try block.
 */
package com.tencent.gcloud.gem.config;

public final class Jni {
    public native static int  getInt(String key, int defVal);
    public native static long getLong(String key, long defVal);
    public native static double getDouble(String key, double defVal);
    public native static boolean getBool(String key, boolean defVal);
    public native static String getString(String key, String defVal);
}
