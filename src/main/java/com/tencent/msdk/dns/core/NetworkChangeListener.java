package com.tencent.msdk.dns.core;

/**
 * Called by HttpDnsManager after the network changes.
 */
public interface NetworkChangeListener {
    void onChange();
}
