/*
 * Logs under one tag: debugLog and d go through BCoreLog, which drops them while its log is
 * closed, while i always logs at info level.
 */
package com.elvano.sdk.gtarcade.module.base;

import android.util.Log;

import com.elvano.bcore.base.BCoreLog;

/**
 * Log of the GTArcade SDK.
 */
public class GtaLog {
    private static final String TAG = "GtaLog";

    public static void debugLog(String msg) {
        BCoreLog.d(TAG, msg);
    }

    public static void d(String msg) {
        BCoreLog.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
