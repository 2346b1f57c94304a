package com.tencent.tmgp;

import android.util.Log;

/**
 * Log lines that the Unity side sends for MSDK.
 */
public class MsdkLog {
    private static final String TAG = "MsdkLog";
    private static final MsdkLog sInstance = new MsdkLog();

    public static MsdkLog GetInstance() {
        return sInstance;
    }

    public void AddLog(String content) {
        Log.i(TAG, content);
    }
}
