// Stand-in for the ticket SDK's entry (com.tencent.gatherer.sdk.GathererSDK): keeps the configuration and
// hands out the ticket provider. serviceUrl is where its ticket service is (the run that starts one sets it).
package com.tencent.gatherer.sdk;

import com.tencent.gatherer.core.TuringProvider;

public class GathererSDK {
    public static volatile String serviceUrl;

    private static GathererConfig sConfig;
    private static TuringProvider sTuring;

    public static synchronized void init(GathererConfig config) {
        sConfig = config;
        sTuring = new TuringProvider(config);
    }

    public static synchronized Object getProvider(Class<?> type) {
        if (sConfig == null) {
            throw new IllegalStateException("GathererSDK.init was not called");
        }
        return type == TuringProvider.class ? sTuring : null;
    }
}
