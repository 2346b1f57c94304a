/*
 * Returns the DNS channel, re-reading "useHttpDns" from a registered remote provider on each fetch
 * and resetting any value outside 0–2 to 1; without a provider the cached value is returned.
 */
package com.tencent.msdk.dns.core.config;

final class DnsChannelConfig {
    private static IRemoteConfigProvider provider = null;
    private static int dnsChannel = 1;

    static void setRemoteConfigProvider(IRemoteConfigProvider provider) {
        DnsChannelConfig.provider = provider;
    }

    static int fetchDnsChannel() {
        if (null != provider) {
            dnsChannel = provider.getInt("useHttpDns", 1);
            if (!DnsConfig.isValidChannel(dnsChannel)) {
                dnsChannel = 1;
            }
        }
        return dnsChannel;
    }
}
