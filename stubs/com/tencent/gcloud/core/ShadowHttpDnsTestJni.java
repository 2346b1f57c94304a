// Stand-in for the HttpDNS plug-in's engine callback behind com.tencent.gcloud.httpdns.test.Jni: printed by GCloudCore.
package com.tencent.gcloud.core;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = com.tencent.gcloud.httpdns.test.Jni.class, isInAndroidSdk = false)
public class ShadowHttpDnsTestJni {
    @Implementation
    protected static void OnTestLog(String log) {
        GCloudCore.callback("OnTestLog", log);
    }
}
