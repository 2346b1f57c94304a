package com.tencent.msdk.dns.base.jni;

/**
 * Holds the HTTPDNS encryption key for the process.
 */
public final class NativeBridge {
    private static volatile String sEncryptKey;

    public static void setEncryptKey(String key) {
        sEncryptKey = key;
    }

    public static String getEncryptKey() {
        return sEncryptKey;
    }
}
