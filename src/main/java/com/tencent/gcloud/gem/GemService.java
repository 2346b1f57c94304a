/*
 * Adapts the game-facing service interface to GSDKPlatform. The constructor installs the log node
 * and the remote-config provider. Each init variant starts the platform and then installs an event
 * observer and a log observer. The other methods forward their arguments unchanged, some after a
 * debug log line. Platform events come back through the observer, which repackages each one as a
 * string map for GCloudCoreReporter. Because every method is an instance method, the constructor's
 * setup always runs before any init call.
 */
package com.tencent.gcloud.gem;

import android.content.Context;

import com.tencent.gcloud.gem.config.GCloudCoreRemoteConfigProvider;
import com.tencent.gcloud.gem.log.GCloudLogNode;
import com.tencent.gcloud.gem.report.GCloudCoreReporter;
import com.tencent.gcloud.gem.rsp.RspInfoPublisher;
import com.tencent.gsdk.api.Event;
import com.tencent.gsdk.api.GSDKPlatform;
import com.tencent.gsdk.api.IEventObserver;
import com.tencent.gsdk.utils.Logger;

import java.util.HashMap;
import java.util.Map;

public final class GemService implements IGemService {

    // 通道类型
    private interface Channel {
        int BEACON = 1;
        int TDM = 2;
        int GCC = 4;
    }

    /**
     * Installs the log node so GSDK output is routed through GCloudLogNode. Also installs the
     * remote-config provider so config lookups reach the native getters, with the caller's default
     * as the fallback.
     */
    public GemService() {
        GSDKPlatform.addLogNode(new GCloudLogNode());    // 日志相关
        GSDKPlatform.setRemoteConfigProvider(new GCloudCoreRemoteConfigProvider()); // 远程配置相关
    }

    @Override
    public void init(Context context, String appId, boolean debug, int env) {
        GSDKPlatform.GSDKInit(context, appId, debug, env, Channel.GCC);
        setEventObserver();
        setLogObserver();
    }

    @Override
    public void init(Context context, String appId, boolean debug, int env, int log) {
        GSDKPlatform.GSDKInit(context, appId, debug, env, log);
        setEventObserver();
        setLogObserver();
    }

    @Override
    public void initWithBeacon(Context context, String appId, boolean debug, int env) {
        GSDKPlatform.GSDKInitWithBeacon(context, appId, debug, env);
        setEventObserver();
        setLogObserver();
    }

    @Override
    public void setUserName(int accountType, String openId) {
        GSDKPlatform.GSDKSetUserName(accountType, openId);
    }

    @Override
    public void setUserNameWithQuality(int accountType, String openId, String qualityLevel) {
        GSDKPlatform.GSDKSetUserNameWithQuality(accountType, openId, qualityLevel);
    }

    @Override
    public void start(String zoneId, String tag, String roomIp) {
        GSDKPlatform.GSDKStart(zoneId, tag, roomIp);
    }

    @Override
    public void startWithQuality(String zoneId, String tag, String roomIp, String fpsMode, String qualityLevel, String optLevel) {
        GSDKPlatform.GSDKStartWithQuality(zoneId, tag, roomIp, fpsMode, qualityLevel, optLevel);
    }

    @Override
    public void end() {
        GSDKPlatform.GSDKEnd();
    }

    @Override
    public void setEvent(int tag, boolean status, String msg, boolean authorize, boolean finish) {
        GSDKPlatform.GSDKSetEvent(tag, status, msg, authorize, finish);
    }

    @Override
    public void setPayEvent(int id, int tag, boolean status, String msg) {
        GSDKPlatform.GSDKSetPayEvent(id, tag, status, msg);
    }

    @Override
    public void reportEvent(String eventName, Map<String, String> eventParams) {
        GSDKPlatform.GSDKReportEvent(eventName, eventParams);
    }

    @Override
    public void reportEvent(String eventName, String eventParams) {
        GSDKPlatform.reportEvent(eventName, eventParams);
    }

    @Override
    public int getBatteryLevel(Context context) {
        return GSDKPlatform.getBatteryLevel(context);
    }

    @Override
    public void detectInTimeout() {
        GSDKPlatform.GSDKTimeOutDetect();
    }

    @Override
    public String detectUdpSpeed() {
        return GSDKPlatform.GSDKUDPDetect();
    }

    @Override
    public void addCustomParamsInGame(Map<String, String> eventParams) {
        // eventParams.toString() throws NullPointerException on a null map before the platform is
        // reached, whereas the String overloads below just log the text null.
        Logger.d("GemService.addCustomParamsInGame(" + eventParams.toString() + ") called");
        GSDKPlatform.GSDKAddEventCustomParamsInGame(eventParams);
    }

    @Override
    public void addCustomParamsInGame(String eventParams) {
        Logger.d("GemService.addCustomParamsInGame(" + eventParams + ") called");
        GSDKPlatform.addEventCustomParamsInGame(eventParams);
    }

    @Override
    public void addCustomParamsInLogin(Map<String, String> eventParams) {
        Logger.d("GemService.addCustomParamsInLogin(" + eventParams.toString() + ") called");
        GSDKPlatform.GSDKAddEventCustomParamsInLogin(eventParams);
    }

    @Override
    public void addCustomParamsInLogin(String eventParams) {
        Logger.d("GemService.addCustomParamsInLogin(" + eventParams + ") called");
        GSDKPlatform.addEventCustomParamsInLogin(eventParams);
    }

    private void setEventObserver() {
        GSDKPlatform.setEventObserver(new IEventObserver() {
            @Override
            public void onEvent(Event event) {
                // Null events are dropped without a report.
                if (event == null) {
                    return;
                }

                // Each non-null event becomes a fresh map of seven string entries. Two are fixed:
                // component name and version. Method name, params and result data are copied as
                // given. succeed and isCore are turned into the reporter's result-code and
                // method-type constants. The map is passed to GCloudCoreReporter with the
                // arguments 3 and monitor.
                Map<String, String> eventInfos = new HashMap<>();
                eventInfos.put("componentName", "GEM");
                eventInfos.put("componentVersion", "1.0.05.37");
                eventInfos.put("methodName", event.methodName);
                eventInfos.put("methodParams", event.methodParams);
                eventInfos.put("resultCode", event.succeed ? GCloudCoreReporter.ResultCode.SUCCESS : GCloudCoreReporter.ResultCode.FAILURE);
                eventInfos.put("resultData", event.resultData);
                eventInfos.put("methodType", event.isCore ? GCloudCoreReporter.MethodType.CORE : GCloudCoreReporter.MethodType.NORMAL);

                GCloudCoreReporter.reportEvent(3, "monitor", eventInfos);
            }
        });
    }

    private void setLogObserver() {
        // A new RspInfoPublisher is created on every init call.
        GSDKPlatform.setLogObserver(new RspInfoPublisher());
    }
}
