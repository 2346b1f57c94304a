/*
 * Serves the resolver's remote config lookups by passing each typed key and default straight to
 * this package's JniWrapper, so any lookup whose Jni call throws returns the caller's default.
 */
package com.tencent.gcloud.httpdns.config;

import com.tencent.msdk.dns.core.config.IRemoteConfigProvider;

public final class GCloudCoreRemoteConfigProvider implements IRemoteConfigProvider {

    public GCloudCoreRemoteConfigProvider() {
    }

    @Override
    public int getInt(String key, int defaultValue) {
        return JniWrapper.getInt(key, defaultValue);
    }

    @Override
    public long getLong(String key, long defaultValue) {
        return JniWrapper.getLong(key, defaultValue);
    }

    @Override
    public double getDouble(String key, double defaultValue) {
        return JniWrapper.getDouble(key, defaultValue);
    }

    @Override
    public boolean getBool(String key, boolean defaultValue) {
        return JniWrapper.getBool(key, defaultValue);
    }

    @Override
    public String getString(String key, String defaultValue) {
        // When the Jni call throws, defaultValue comes back unchanged, so a null default yields
        // null.
        return JniWrapper.getString(key, defaultValue);
    }
}
