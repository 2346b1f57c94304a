/*
 * Answers GSDK remote-config lookups with the native config getters. Each typed getter passes the
 * key and the caller's default to config.JniWrapper. That wrapper returns the default whenever the
 * native call throws, so a lookup never fails with an exception from that call.
 */
package com.tencent.gcloud.gem.config;

import com.tencent.gsdk.utils.config.IRemoteConfigProvider;

public final class GCloudCoreRemoteConfigProvider implements IRemoteConfigProvider {

    @Override
    public int getInt(String key, int defaultVal) {
        return JniWrapper.getInt(key, defaultVal);
    }

    @Override
    public long getLong(String key, long defaultVal) {
        return JniWrapper.getLong(key, defaultVal);
    }

    @Override
    public double getDouble(String key, double defaultVal) {
        return JniWrapper.getDouble(key, defaultVal);
    }

    @Override
    public boolean getBool(String key, boolean defaultVal) {
        return JniWrapper.getBool(key, defaultVal);
    }

    @Override
    public String getString(String key, String defaultVal) {
        return JniWrapper.getString(key, defaultVal);
    }
}
