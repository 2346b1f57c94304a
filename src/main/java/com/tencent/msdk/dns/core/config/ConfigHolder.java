/*
 * Holds shared configuration values as mutable statics with defaults, and passes the encryption
 * key to and from the native bridge instead of storing it here.
 */
package com.tencent.msdk.dns.core.config;

import com.tencent.msdk.dns.base.jni.NativeBridge;

final class ConfigHolder {
    static String appId = "";
    static String userId = "NULL";
    static String deviceId = "1";
    static int timeoutMs = 1000;

    static void setEncryptKey(String key) {
        NativeBridge.setEncryptKey(key);
    }

    static String getEncryptKey() {
        return NativeBridge.getEncryptKey();
    }
}
