/*
 * Public front for the package's configuration state: setters trim their input and ignore empty
 * strings or non-positive timeouts, which keeps the previous value, and getters read the shared
 * statics in ConfigHolder. It also tracks whether the device id differs from its default and
 * passes that flag, with the device id, to DnsCipher when encrypting or decrypting. Channel
 * lookups go through DnsChannelConfig and their time is written to the debug log.
 */
package com.tencent.msdk.dns.core.config;

import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.msdk.dns.base.log.DnsLog;

public final class DnsConfig {

    private static boolean idChanged = false;

    public static boolean isIdChanged() {
        return idChanged;
    }

    public static void setRemoteConfigProvider(IRemoteConfigProvider provider) {
        DnsChannelConfig.setRemoteConfigProvider(provider);
    }

    public static void setAppId(String id) {
        if (!TextUtils.isEmpty(id)) {
            ConfigHolder.appId = id.trim();
        }
    }

    public static String getAppId() {
        return ConfigHolder.appId;
    }

    public static void setDeviceId(String did) {
        if (!TextUtils.isEmpty(did)) {
            ConfigHolder.deviceId = did.trim();
            // The comparison runs after trimming, so " 1 " becomes "1" and leaves idChanged false;
            // any other non-empty value sets it true, and a later "1" clears it again.
            idChanged = !"1".equals(ConfigHolder.deviceId);
        }
    }

    public static String getDeviceId() {
        return ConfigHolder.deviceId;
    }

    public static void setEncryptKey(String key) {
        if (!TextUtils.isEmpty(key)) {
            ConfigHolder.setEncryptKey(key.trim());
        }
    }

    public static String getEncryptKey() {
        return ConfigHolder.getEncryptKey();
    }

    public static void setTimeout(int timeout_ms) {
        if (timeout_ms > 0) {
            ConfigHolder.timeoutMs = timeout_ms;
        }
    }

    public static int getTimeout() {
        return ConfigHolder.timeoutMs;
    }

    public static void setUserId(String user_id) {
        if (!TextUtils.isEmpty(user_id)) {
            ConfigHolder.userId = user_id.trim();
        }
    }

    public static String getUserId() {
        return ConfigHolder.userId;
    }

    public static String encrypt(String plaintext) {
        // Empty or null input returns an empty string without reaching the cipher; decrypt does
        // the same.
        if (TextUtils.isEmpty(plaintext)) {
            return "";
        }
        return DnsCipher.encrypt(idChanged, plaintext, ConfigHolder.deviceId);
    }

    public static String decrypt(String ciphertext) {
        if (TextUtils.isEmpty(ciphertext)) {
            return "";
        }
        return DnsCipher.decrypt(idChanged, ciphertext, ConfigHolder.deviceId);
    }

    public static int getDnsChannel() {
        long start = SystemClock.elapsedRealtime();
        int channel = DnsChannelConfig.fetchDnsChannel();
        DnsLog.d("Get dnsChannel: %d, cost %d ms", channel, SystemClock.elapsedRealtime() - start);
        return channel;
    }

    public static boolean isValidChannel(int channel) {
        return 0 == channel || 1 == channel || 2 == channel;
    }
}
