/*
 * Starts connectivity monitoring with the application context and registers a callback that calls
 * the native clearCache method on every network change.
 */
package com.tencent.gcloud.httpdns.networkchange;

import com.tencent.msdk.dns.core.HttpDnsManager;
import com.tencent.msdk.dns.core.NetworkChangeListener;

public class Jni {

    private static NetworkChangeListener sListener = null;

    public static void initDnsNetworkChangeC2j() {
        /* 初始化网络监听 */
        HttpDnsManager.initConnectivityChangeReceiver(ContextHelper.getApplicationContext());

        /* 添加网络监听回调 */
        if (null == sListener) {
            // Double-checked creation makes one shared listener, but the add below runs on every
            // call to initDnsNetworkChangeC2j.
            synchronized (Jni.class) {
                if (null == sListener) {
                    sListener = new NetworkChangeListener() {
                        @Override
                        public void onChange() {
                            Jni.clearCache();
                        }
                    };
                }
            }
        }
        HttpDnsManager.addConnectivityChangeCallback(sListener);
    }

    public native static void clearCache();
}
