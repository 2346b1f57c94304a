// Stand-in for the GCloud core's log natives behind com.tencent.gcloud.gem.log.Jni: lines to logcat.
package com.tencent.gcloud.core;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = com.tencent.gcloud.gem.log.Jni.class, isInAndroidSdk = false)
public class ShadowGemLogJni {
    @Implementation
    protected static void setLogLevel(int level) {
        GCloudCore.setLogLevel(level);
    }

    @Implementation
    protected static void logWrite2(int level, String msg) {
        GCloudCore.log(level, msg);
    }
}
