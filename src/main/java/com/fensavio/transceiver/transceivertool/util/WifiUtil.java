/*
 * Collects details of the current Wi-Fi connection into a string map, gated by the control
 * config's Wi-Fi switch. The map always holds the keys strength, name, frequency and detail,
 * pre-filled with defaults, so callers get the same keys even when collection is off, the context
 * is null, there is no connection, or an exception occurs.
 */
package com.fensavio.transceiver.transceivertool.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.fensavio.transceiver.TransceiverManager;

import java.util.HashMap;

public class WifiUtil {
    private static final String TAG = "ENQSDK";
    public static HashMap<String, String> getWifiInfo(Context context) {
        HashMap<String, String> ret = new HashMap<>();

        ret.put("strength", "");
        ret.put("name", "");
        ret.put("frequency", "2400");   // API 21以下 设置为默认值2400
        ret.put("detail", "");

        if (!TransceiverManager.getInstance().getControlConfig().getWifiAvailable()) {
            LogUtil.e(TAG, "WIFI信息采集模块关闭");
            return ret;
        }

        if (context == null) {
            return ret;
        }

        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                // A null BSSID is taken to mean no current connection, so the defaults are left
                // unchanged.
                if (wifiInfo != null && wifiInfo.getBSSID() != null) {
                    // strength is the RSSI value and name is the SSID exactly as WifiInfo returns
                    // them, each converted to a string.
                    ret.put("strength", String.valueOf(wifiInfo.getRssi()));
                    ret.put("name", wifiInfo.getSSID());
                    // WifiInfo.getFrequency exists only from API 21, so older devices keep
                    // frequency "2400" and an empty detail.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        ret.put("frequency", String.valueOf(wifiInfo.getFrequency()));
                        ret.put("detail", wifiInfo.toString());
                    }
                }
            }
        } catch (Exception e) {
            // Values stored before the exception are kept in the returned map; the rest keep their
            // defaults.
            LogUtil.e(TAG, e.toString());
        }

        return ret;
    }
}
