/*
 * Public entry point of the resolver: init sets logging, app id, timeout and the network-change
 * watch, and getAddrByName turns one host name into "v4;v6". A lookup tries the HttpDnsManager
 * cache, then an HTTPDNS request whose answer is cached, then the system resolver, as far as the
 * channel from DnsConfig allows. The remote config provider is kept here only to read the server
 * URL, and is also handed to DnsConfig.
 */
package com.tencent.msdk.dns;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.msdk.dns.base.log.DnsLog;
import com.tencent.msdk.dns.base.log.ILogNode;
import com.tencent.msdk.dns.core.HttpDnsManager;
import com.tencent.msdk.dns.core.config.DnsConfig;
import com.tencent.msdk.dns.core.config.IRemoteConfigProvider;
import com.tencent.msdk.dns.core.resolver.HttpDnsResolver;
import com.tencent.msdk.dns.core.resolver.LocalDnsResolver;
import com.tencent.msdk.dns.core.resolver.result.DnsResult;
import com.tencent.msdk.dns.core.stat.DnsStatWrapper;
import com.tencent.msdk.dns.core.stat.ReportInfoBuilder;

/**
 * Resolves names through the HTTPDNS server, keeping its answers until their TTL runs out, and
 * through the system resolver. The server's base URL is the remote config value "httpDnsServerUrl".
 * The remote config value "useHttpDns" picks the way: 0 the system resolver only, 1 HTTPDNS first and
 * the system resolver when it has no answer, 2 HTTPDNS only.
 */
public final class MSDKDnsResolver {
    private static final String SERVER_URL_KEY = "httpDnsServerUrl";
    private static final MSDKDnsResolver INSTANCE = new MSDKDnsResolver();

    private volatile Context mContext;
    private volatile IRemoteConfigProvider mRemoteConfigProvider;

    private MSDKDnsResolver() {
    }

    public static MSDKDnsResolver getInstance() {
        return INSTANCE;
    }

    public void addLogNode(ILogNode node) {
        DnsLog.addLogNode(node);
    }

    public void init(Context context, String appkey, boolean isDebug, int timeout) {
        DnsLog.setLogLevel(isDebug ? Log.DEBUG : Log.WARN);
        // The application context is kept instead of the given one, and null stays null; the
        // receiver registration below then logs and skips.
        mContext = context == null ? null : context.getApplicationContext();
        DnsConfig.setAppId(appkey);
        DnsConfig.setTimeout(timeout);
        HttpDnsManager.initConnectivityChangeReceiver(mContext);
        DnsLog.d("MSDKDnsResolver.init(%s, %b, %d)", appkey, isDebug, timeout);
    }

    public void init(Context context, String appkey, String dnsId, String encryptKey, boolean isDebug, int timeout) {
        DnsConfig.setDeviceId(dnsId);
        DnsConfig.setEncryptKey(encryptKey);
        init(context, appkey, isDebug, timeout);
    }

    public void setRemoteConfigProvider(IRemoteConfigProvider provider) {
        mRemoteConfigProvider = provider;
        DnsConfig.setRemoteConfigProvider(provider);
    }

    public boolean WGSetDnsOpenId(String openId) {
        // Null, empty and blank ids are refused; an accepted id is stored untrimmed, so "  ab " is
        // kept as is.
        if (TextUtils.isEmpty(openId) || TextUtils.isEmpty(openId.trim())) {
            return false;
        }
        DnsConfig.setUserId(openId);
        return true;
    }

    /**
     * @return "v4;v6" with 0 for a missing family, "0;0" when nothing was found
     */
    public String getAddrByName(String domain) {
        if (TextUtils.isEmpty(domain) || TextUtils.isEmpty(domain.trim())) {
            return "0;0";
        }
        domain = domain.trim();
        int channel = DnsConfig.getDnsChannel();
        DnsResult result = null;
        int delay = 0;
        if (channel != 0) {
            result = HttpDnsManager.getCached(domain);
            if (result == null) {
                DnsStatWrapper<DnsResult> httpDns = new DnsStatWrapper<>(new HttpDnsResolver(getServerUrl()));
                result = httpDns.resolve(domain);
                delay = httpDns.dnsDelay;
                // putCache keeps only non-empty answers with a positive TTL, so after a failed
                // request the next call asks the server again.
                HttpDnsManager.putCache(domain, result);
            }
        }
        // Channel 2 never falls back, so an empty HTTPDNS result ends as "0;0". Answers from the
        // system resolver are never cached.
        if ((result == null || result.isEmpty()) && channel != 2) {
            DnsStatWrapper<DnsResult> localDns = new DnsStatWrapper<>(new LocalDnsResolver());
            result = localDns.resolve(domain);
            // delay sums the dnsDelay of each resolver tried and stays 0 on a cache hit.
            delay += localDns.dnsDelay;
        }
        String addr = result.isEmpty() ? "0;0" : result.toAddrString();
        DnsLog.d("[Test]%s: %s, channel %d, %d ms, %s", domain, addr, channel, delay,
                new ReportInfoBuilder(mContext).buildParams());
        return addr;
    }

    private String getServerUrl() {
        // Read once into a local so the null check and the call see the same provider; with no
        // provider or no value the URL is null and HttpDnsResolver fails without sending a
        // request.
        IRemoteConfigProvider provider = mRemoteConfigProvider;
        return provider == null ? null : provider.getString(SERVER_URL_KEY, null);
    }
}
