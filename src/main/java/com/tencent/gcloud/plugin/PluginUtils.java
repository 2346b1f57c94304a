package com.tencent.gcloud.plugin;

import android.util.Log;

/**
 * Loads a GCloud plug-in's native library. A library that the package does not hold is logged and
 * skipped, so one missing plug-in does not stop the others.
 */
public class PluginUtils {
    private static final String TAG = "GCloudPlugin";

    public static boolean loadLibrary(String libName) {
        try {
            System.loadLibrary(libName);
            Log.i(TAG, "loadLibrary " + libName + " ok");
            return true;
        } catch (Throwable e) {
            Log.e(TAG, "loadLibrary " + libName + " failed: " + e);
            return false;
        }
    }
}
