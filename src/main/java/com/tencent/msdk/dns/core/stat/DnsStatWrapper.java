/*
 * Wraps another DnsResolver, forwarding each resolve call unchanged and recording how long it took
 * in wall-clock milliseconds. The constructor rejects a null delegate by throwing DnsException
 * without declaring it.
 */
package com.tencent.msdk.dns.core.stat;

import com.tencent.msdk.dns.base.DnsException;
import com.tencent.msdk.dns.core.resolver.DnsResolver;
import com.tencent.msdk.dns.core.resolver.result.DnsResult;

public final class DnsStatWrapper<T extends DnsResult> implements DnsResolver<T> {
    private DnsResolver<T> realDns;
    /**
     * Duration of the most recent resolve in ms. It keeps its earlier value if the delegated call
     * throws, because the assignment comes after that call.
     */
    public int dnsDelay = 0;

    public DnsStatWrapper(DnsResolver<T> realDns) {
        if (null == realDns) {
            throw DnsStatWrapper.<RuntimeException>sneakyThrow(new DnsException("realDns == null"));
        }
        this.realDns = realDns;
    }

    @Override
    public T resolve(String hostname) {
        long start = System.currentTimeMillis();
        T resp = realDns.resolve(hostname);
        dnsDelay = (int) (System.currentTimeMillis() - start);
        return resp;
    }

    @Override
    public String toString() {
        return "DnsStatWrapper{" +
                "dnsDelay=" + dnsDelay +
                ", mRealDns=" + realDns +
                '}';
    }

    // Throws the given exception without declaring it in a throws clause.
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        throw (E) thrown;
    }
}
