package com.tencent.gcloud.msdk.tools;

/**
 * 描述：加载MSDK核心so
 */
public class NDKHelper {

    /** true once the MSDK core library is loaded; MSDKLog then writes through it. */
    public static boolean mIsLoadedSO = false;

    public static synchronized void loadSO() {
        if (mIsLoadedSO) {
            return;
        }
        try {
            System.loadLibrary("MSDKCore");
            mIsLoadedSO = true;
        } catch (Throwable e) {
            MSDKLog.e("load MSDKCore failed : " + e.getMessage());
        }
    }
}
