// Stand-in for the HttpDNS plug-in's native DNS cache behind com.tencent.gcloud.httpdns.networkchange.Jni: clears counted by GCloudCore.
package com.tencent.gcloud.core;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = com.tencent.gcloud.httpdns.networkchange.Jni.class, isInAndroidSdk = false)
public class ShadowNetworkChangeJni {
    @Implementation
    protected static void clearCache() {
        GCloudCore.clearDnsCache();
    }
}
