/*
 * Resolves through the system resolver with InetAddress.getAllByName and sorts each address into
 * v4 or v6 by its class; the TTL is always 0, so putCache never keeps these answers.
 */
package com.tencent.msdk.dns.core.resolver;

import com.tencent.msdk.dns.base.log.DnsLog;
import com.tencent.msdk.dns.core.resolver.result.DnsResult;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Asks the system resolver.
 */
public final class LocalDnsResolver implements DnsResolver<DnsResult> {

    @Override
    public DnsResult resolve(String hostname) {
        try {
            List<String> v4 = new ArrayList<>();
            List<String> v6 = new ArrayList<>();
            for (InetAddress address : InetAddress.getAllByName(hostname)) {
                (address instanceof Inet6Address ? v6 : v4).add(address.getHostAddress());
            }
            return new DnsResult(v4.toArray(new String[0]), v6.toArray(new String[0]), 0);
        } catch (Exception e) {
            DnsLog.w("Local dns of %s failed: %s", hostname, e);
            return new DnsResult(DnsResult.FAILED);
        }
    }
}
