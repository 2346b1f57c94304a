// Stand-in for the GCloud core natives behind com.tencent.gcloud.gem.jni.Jni: report events kept and printed by
// GCloudCore, and the engine callback printed.
package com.tencent.gcloud.core;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = com.tencent.gcloud.gem.jni.Jni.class, isInAndroidSdk = false)
public class ShadowGemReportJni {
    @Implementation
    protected static long createReportEvent(int env, String eventName) {
        return GCloudCore.createReportEvent(env, eventName);
    }

    @Implementation
    protected static void addSS(long event, String key, String value) {
        GCloudCore.add(event, key, value);
    }

    @Implementation
    protected static void addIS(long event, int keyId, String value) {
        GCloudCore.add(event, String.valueOf(keyId), value);
    }

    @Implementation
    protected static void addIL(long event, int keyId, long value) {
        GCloudCore.add(event, String.valueOf(keyId), value);
    }

    @Implementation
    protected static void report(long event) {
        GCloudCore.report(event);
    }

    @Implementation
    protected static void destroyReportEvent(long event) {
        GCloudCore.destroyReportEvent(event);
    }

    @Implementation
    protected static void GSDKLogCallback(String info) {
        GCloudCore.callback("GSDKLogCallback", info);
    }
}
