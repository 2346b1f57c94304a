package com.tencent.msdk.dns.core.resolver;

import com.tencent.msdk.dns.core.resolver.result.DnsResult;

/**
 * Resolves one host name. Failures come back as a result with an error code, never as an exception.
 */
public interface DnsResolver<T extends DnsResult> {
    T resolve(String hostname);
}
