/*
 * Reports the active network's kind and the Wi-Fi name as short strings for stat reports; a
 * missing Context, a missing service or any exception gives "unknown" or "" instead of an error.
 */
package com.tencent.msdk.dns.base.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.tencent.msdk.dns.base.log.DnsLog;

/**
 * The current network's type ("wifi", "2g" to "5g", "unknown") and Wi-Fi name, for stat reports.
 */
public final class NetworkUtils {

    @SuppressWarnings("deprecation")
    public static String getNetworkType(Context context) {
        if (context == null) {
            return "unknown";
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            // No active network, or one not yet connected, is "unknown".
            if (info == null || !info.isConnected()) {
                return "unknown";
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "wifi";
            }
            // Connected networks other than Wi-Fi and mobile, such as Ethernet, are reported as
            // "unknown".
            if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
                return "unknown";
            }
            switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return "2g";
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return "4g";
                case TelephonyManager.NETWORK_TYPE_NR:
                    return "5g";
                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                    return "unknown";
                // Every mobile subtype not listed above, such as UMTS or HSPA, is reported as
                // "3g".
                default:
                    return "3g";
            }
        } catch (Exception e) {
            DnsLog.w(e, "Get network type failed");
            return "unknown";
        }
    }

    @SuppressWarnings("deprecation")
    public static String getSsid(Context context) {
        if (context == null) {
            return "";
        }
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm == null ? null : wm.getConnectionInfo();
            String ssid = info == null ? null : info.getSSID();
            // UNKNOWN_SSID is what Android returns when the name is not available, so it counts as
            // no name.
            if (ssid == null || WifiManager.UNKNOWN_SSID.equals(ssid)) {
                return "";
            }
            // Android returns UTF-8 names in double quotes, so "\"home\"" becomes "home". The
            // length check keeps a lone quote, which both starts and ends with '"', from reaching
            // substring(1, 0).
            if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
                ssid = ssid.substring(1, ssid.length() - 1);
            }
            return ssid;
        } catch (Exception e) {
            DnsLog.w(e, "Get ssid failed");
            return "";
        }
    }
}
