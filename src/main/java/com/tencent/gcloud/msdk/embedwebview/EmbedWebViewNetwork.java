/*
 * Maps the device's active connection, as reported by ConnectivityManager, to one of four int
 * codes. A null context, a missing manager, no connected network or any exception all give
 * NETWORK_NONE.
 */
package com.tencent.gcloud.msdk.embedwebview;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tencent.gcloud.msdk.tools.MSDKLog;

/**
 * 描述：网络类型，0 无网络, 1 WIFI, 2 移动网络, 3 其他
 */
public class EmbedWebViewNetwork {

    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_MOBILE = 2;
    public static final int NETWORK_OTHER = 3;

    public static int getNetworkType(Context context) {
        if (context == null) {
            return NETWORK_NONE;
        }
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getSystemService may answer null, so the manager is checked before the active
            // network is asked for.
            NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return NETWORK_NONE;
            }
            switch (info.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    return NETWORK_WIFI;
                case ConnectivityManager.TYPE_MOBILE:
                    return NETWORK_MOBILE;
                // Any transport other than Wi-Fi or mobile, such as ethernet, falls into
                // NETWORK_OTHER.
                default:
                    return NETWORK_OTHER;
            }
        } catch (Exception e) {
            MSDKLog.e("getNetworkType : " + e.getMessage());
            return NETWORK_NONE;
        }
    }
}
