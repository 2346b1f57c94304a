/*
 * Collects the identifying fields sent with statistics reports: the SDK version, the app, device
 * and user ids from DnsConfig, and the network type and SSID read through the given Context. Each
 * call builds a new map, so later config changes appear in the next build.
 */
package com.tencent.msdk.dns.core.stat;

import android.content.Context;

import com.tencent.msdk.dns.base.net.NetworkUtils;
import com.tencent.msdk.dns.core.config.DnsConfig;

import java.util.HashMap;
import java.util.Map;

public final class ReportInfoBuilder {
    private Context context;

    public ReportInfoBuilder(Context context) {
        this.context = context;
    }

    public Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>(6);
        params.put("sdk_Version", "3.0.9a");
        params.put("appID", DnsConfig.getAppId());
        params.put("id", DnsConfig.getDeviceId());
        params.put("userID", DnsConfig.getUserId());
        params.put("netType", NetworkUtils.getNetworkType(context));
        params.put("ssid", NetworkUtils.getSsid(context));
        return params;
    }
}
