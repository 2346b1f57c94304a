// Stand-in for GSDK's remote config interface (com.tencent.gsdk.utils.config.IRemoteConfigProvider).
package com.tencent.gsdk.utils.config;

public interface IRemoteConfigProvider {
    int getInt(String key, int defaultVal);

    long getLong(String key, long defaultVal);

    double getDouble(String key, double defaultVal);

    boolean getBool(String key, boolean defaultVal);

    String getString(String key, String defaultVal);
}
