package com.tencent.msdk.dns.core.config;

/**
 * Remote config values; each getter returns the default when the key has no value.
 */
public interface IRemoteConfigProvider {
    int getInt(String key, int defaultValue);

    long getLong(String key, long defaultValue);

    double getDouble(String key, double defaultValue);

    boolean getBool(String key, boolean defaultValue);

    String getString(String key, String defaultValue);
}
