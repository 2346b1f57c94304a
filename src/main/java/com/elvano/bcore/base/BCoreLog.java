package com.elvano.bcore.base;

import android.util.Log;

/**
 * The SDK's log. Debug lines show only while the log is open; errors always show.
 */
public class BCoreLog {
    private static final String TAG = "BCoreLog";
    private static boolean sOpen = false;

    public static void setOpen(boolean open) {
        sOpen = open;
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (sOpen) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
