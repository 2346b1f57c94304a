/*
 * Declares the operations a game calls on the GEM layer: setup, user identity, session start and
 * end, event and payment reports, device probes, and extra parameters for in-game and login
 * events. GemService implements every method by handing it to GSDKPlatform.
 */
package com.tencent.gcloud.gem;

import android.content.Context;

import java.util.Map;

public interface IGemService {

    void init(Context context, String appId, boolean debug, int env);

    /**
     * log fills the last GSDKInit argument, which the four-argument init sets to channel 4.
     */
    void init(Context context, String appId, boolean debug, int env, int log);

    void initWithBeacon(Context context, String appId, boolean debug, int env);

    void setUserName(int accountType, String openId);

    void setUserNameWithQuality(int accountType, String openId, String qualityLevel);

    void start(String zoneId, String tag, String roomIp);

    void startWithQuality(String zoneId, String tag, String roomIp, String fpsMode, String qualityLevel, String optLevel);

    void end();

    void setEvent(int tag, boolean status, String msg, boolean authorize, boolean finish);

    void setPayEvent(int id, int tag, boolean status, String msg);

    /**
     * 上报单个事件
     *
     * @param eventName 事件key
     * @param eventParams 事件参数
     */
    void reportEvent(String eventName, Map<String, String> eventParams);

    /**
     * 上报单个事件
     *
     * @param eventName 事件key
     * @param eventParams  事件内容
     */
    void reportEvent(String eventName, String eventParams);

    /**
     * 获取电池电量
     *
     * @param context Context
     * @return 电池电量
     */
    int getBatteryLevel(Context context);

    void detectInTimeout();

    /**
     * UDP探测
     *
     * @return 探测结果
     */
    String detectUdpSpeed();

    /**
     * Each kind of custom parameter has a Map form and a String form; GemService forwards the two
     * forms to different platform methods.
     */
    void addCustomParamsInGame(Map<String, String> eventParams);
    void addCustomParamsInGame(String eventParams);

    void addCustomParamsInLogin(Map<String, String> eventParams);
    void addCustomParamsInLogin(String eventParams);
}
