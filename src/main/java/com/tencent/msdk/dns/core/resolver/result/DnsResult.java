package com.tencent.msdk.dns.core.resolver.result;

/**
 * The addresses found for one name, how long they may be kept, and why none were found.
 */
public class DnsResult {
    public static final int OK = 0;
    public static final int NO_ANSWER = 1;
    public static final int FAILED = 2;

    private static final String[] NONE = new String[0];

    public final String[] ipv4;
    public final String[] ipv6;
    public final int ttl;
    public final int errorCode;

    public DnsResult(String[] ipv4, String[] ipv6, int ttl) {
        this.ipv4 = ipv4;
        this.ipv6 = ipv6;
        this.ttl = ttl;
        this.errorCode = ipv4.length + ipv6.length == 0 ? NO_ANSWER : OK;
    }

    public DnsResult(int errorCode) {
        this.ipv4 = NONE;
        this.ipv6 = NONE;
        this.ttl = 0;
        this.errorCode = errorCode;
    }

    public boolean isEmpty() {
        return errorCode != OK;
    }

    /**
     * The first v4 and the first v6 address as "v4;v6", with 0 for a family that has none.
     */
    public String toAddrString() {
        return (ipv4.length > 0 ? ipv4[0] : "0") + ";" + (ipv6.length > 0 ? ipv6[0] : "0");
    }

    @Override
    public String toString() {
        return "DnsResult{" + toAddrString() + ", ttl=" + ttl + ", errorCode=" + errorCode + '}';
    }
}
