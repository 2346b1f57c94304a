package com.tencent.msdk.dns.base.log;

/**
 * A sink for DnsLog lines; priority is an android.util.Log priority.
 */
public interface ILogNode {
    void println(int priority, String tag, String msg, Throwable tr);
}
