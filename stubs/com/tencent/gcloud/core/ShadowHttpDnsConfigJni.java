// Stand-in for the GCloud core's remote config natives behind com.tencent.gcloud.httpdns.config.Jni: values from GCloudCore's settings.
package com.tencent.gcloud.core;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = com.tencent.gcloud.httpdns.config.Jni.class, isInAndroidSdk = false)
public class ShadowHttpDnsConfigJni {
    @Implementation
    protected static int getInt(String key, int defVal) {
        return GCloudCore.get(key, defVal, Integer::valueOf);
    }

    @Implementation
    protected static long getLong(String key, long defVal) {
        return GCloudCore.get(key, defVal, Long::valueOf);
    }

    @Implementation
    protected static double getDouble(String key, double defVal) {
        return GCloudCore.get(key, defVal, Double::valueOf);
    }

    @Implementation
    protected static boolean getBool(String key, boolean defVal) {
        return GCloudCore.get(key, defVal, Boolean::valueOf);
    }

    @Implementation
    protected static String getString(String key, String defVal) {
        return GCloudCore.get(key, defVal, v -> v);
    }
}
