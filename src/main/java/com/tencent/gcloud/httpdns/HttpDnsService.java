/*
 * Adapts the MSDK DNS resolver singleton to IHttpDnsService and reports every lookup as a
 * monitoring event. Building an instance installs the engine message channel config and attaches
 * three log nodes to the resolver. Either init overload then initialises the resolver and hands it
 * the shared remote config provider. getAddrByName times the resolver call and passes the domain,
 * result, outcome and elapsed time to GCloudCoreReporter.
 */
package com.tencent.gcloud.httpdns;

import android.content.Context;

import com.tencent.gcloud.httpdns.config.GCloudCoreRemoteConfigProvider;
import com.tencent.gcloud.httpdns.log.GCloudLogNode;
import com.tencent.gcloud.httpdns.platform.IMessageChannelConfig;
import com.tencent.gcloud.httpdns.platform.Platform;
import com.tencent.gcloud.httpdns.report.GCloudCoreReporter;
import com.tencent.gcloud.httpdns.test.JniWrapper;
import com.tencent.gcloud.httpdns.test.TestLogPublisher;
import com.tencent.msdk.dns.MSDKDnsResolver;
import com.tencent.msdk.dns.base.log.AndroidLogNode;
import com.tencent.msdk.dns.core.config.IRemoteConfigProvider;

import java.util.HashMap;
import java.util.Map;

public final class HttpDnsService implements IHttpDnsService {

    /**
     * One provider shared by all instances, passed to the resolver after each init whichever
     * overload is used.
     */
    private static IRemoteConfigProvider sRemoteConfigProvider = new GCloudCoreRemoteConfigProvider();

    public HttpDnsService() {
        // Must happen before any Platform.get call, which throws IllegalStateException until a
        // config is installed; a later install replaces this one.
        Platform.install(new IMessageChannelConfig() {
            @SuppressWarnings("WeakerAccess")
            @Override
            public Class<?> getJniClass() {
                return JniWrapper.class;
            }

            @SuppressWarnings("WeakerAccess")
            @Override
            public String getUnityGameObjectName() {
                return "HTTPDNSCallbackGameObj";
            }
        });

        MSDKDnsResolver.getInstance().addLogNode(new AndroidLogNode());
        MSDKDnsResolver.getInstance().addLogNode(new GCloudLogNode());
        MSDKDnsResolver.getInstance().addLogNode(new TestLogPublisher());
    }

    @Override
    public void init(Context context, String appkey, boolean isDebug, int timeout) {
        MSDKDnsResolver.getInstance().init(context, appkey, isDebug, timeout);
        MSDKDnsResolver.getInstance().setRemoteConfigProvider(sRemoteConfigProvider);
    }

    @Override
    public void init(Context context, String appkey, String dnsId, String encryptKey, boolean isDebug, int timeout) {
        MSDKDnsResolver.getInstance().init(context, appkey, dnsId, encryptKey, isDebug, timeout);
        MSDKDnsResolver.getInstance().setRemoteConfigProvider(sRemoteConfigProvider);
    }

    @Override
    public boolean setOpenId(String sdkOpenId) {
        return MSDKDnsResolver.getInstance().WGSetDnsOpenId(sdkOpenId);
    }

    @Override
    public String getAddrByName(String domain) {

        // 记录获取IP的开始时间
        long startGetAddrTime = System.currentTimeMillis();
        String ip = MSDKDnsResolver.getInstance().getAddrByName(domain);
        // 记录获取到IP结果的时间
        long endGetAddrTime = System.currentTimeMillis();

        // 组装事件内容
        Map<String, String> eventInfo = new HashMap<>();
        eventInfo.put("componentName", "HTTPDNS");
        eventInfo.put("componentVersion", "1.0.05.88");
        eventInfo.put("methodName", "getAddrByName");
        eventInfo.put("methodParams", domain);
        // Only the exact string "0;0" counts as failure; any other result, null included, is
        // reported as success.
        if ("0;0".equals(ip)) {
            eventInfo.put("resultCode", GCloudCoreReporter.ResultCode.FAILURE);
        } else {
            eventInfo.put("resultCode", GCloudCoreReporter.ResultCode.SUCCESS);
        }
        eventInfo.put("resultData", ip);
        eventInfo.put("methodType", GCloudCoreReporter.MethodType.CORE);
        // Wall-clock milliseconds around the resolver call, e.g. start 1000 and end 1042 give
        // "42".
        eventInfo.put("duration", String.valueOf(endGetAddrTime - startGetAddrTime));

        GCloudCoreReporter.reportEvent(3, "monitor", eventInfo);

        return ip;
    }
}
