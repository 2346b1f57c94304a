// Stand-in for the GSDK game-network monitoring SDK (com.tencent.gsdk.api.GSDKPlatform): keeps each
// call in `calls`, logs it through Logger, and hands an Event for it to the event observer (held
// until one is set). Init reads "gsdk_enable" from the remote config; the other calls need an init,
// and the detections a started session, whose room address they time (-1 when it does not answer).
// At the end of a session it logs "[Rsp]zone_tag_roomIp".
package com.tencent.gsdk.api;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.text.TextUtils;

import com.tencent.gsdk.utils.Logger;
import com.tencent.gsdk.utils.config.IRemoteConfigProvider;
import com.tencent.gsdk.utils.log.ILogNode;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Records each call in calls, logs it and hands an Event to the observer, judging success only by
 * local state such as a finished init, a user name or a started session. Unlike GSDK, which
 * uploads its session and event data to its servers, this stub sends no report.
 */
public final class GSDKPlatform {
    /** Each call as "method(params)", oldest first. */
    public static final List<String> calls = new CopyOnWriteArrayList<>();

    private static final List<Event> PENDING = new ArrayList<>();
    private static final Map<String, String> GAME_PARAMS = new TreeMap<>();
    private static final Map<String, String> LOGIN_PARAMS = new TreeMap<>();
    private static IEventObserver sObserver;
    private static IRemoteConfigProvider sConfig;
    private static String sAppId;
    private static String[] sSession;

    public static void addLogNode(ILogNode node) {
        Logger.addLogNode(node);
    }

    public static void setRemoteConfigProvider(IRemoteConfigProvider provider) {
        sConfig = provider;
    }

    public static void setLogObserver(Logger.ILogObserver observer) {
        Logger.setObserver(observer);
    }

    public static void setEventObserver(IEventObserver observer) {
        List<Event> pending;
        synchronized (PENDING) {
            sObserver = observer;
            pending = new ArrayList<>(PENDING);
            PENDING.clear();
        }
        for (Event event : pending) {
            observer.onEvent(event);
        }
    }

    public static void GSDKInit(Context context, String appId, boolean debug, int env, int channel) {
        init("GSDKInit", appId, appId + "," + debug + "," + env + "," + channel);
    }

    public static void GSDKInitWithBeacon(Context context, String appId, boolean debug, int env) {
        init("GSDKInitWithBeacon", appId, appId + "," + debug + "," + env);
    }

    private static void init(String method, String appId, String params) {
        boolean enabled = sConfig == null || sConfig.getBool("gsdk_enable", true);
        if (enabled && !TextUtils.isEmpty(appId)) {
            sAppId = appId;
        }
        done(method, params, enabled && !TextUtils.isEmpty(appId), enabled ? "" : "disabled", true);
    }

    public static void GSDKSetUserName(int accountType, String openId) {
        setUser("GSDKSetUserName", accountType + "," + openId, openId);
    }

    public static void GSDKSetUserNameWithQuality(int accountType, String openId, String qualityLevel) {
        setUser("GSDKSetUserNameWithQuality", accountType + "," + openId + "," + qualityLevel, openId);
    }

    private static void setUser(String method, String params, String openId) {
        boolean ok = sAppId != null && !TextUtils.isEmpty(openId);
        done(method, params, ok, ok ? openId : "", true);
    }

    public static void GSDKStart(String zoneId, String tag, String roomIp) {
        start("GSDKStart", zoneId, tag, roomIp, zoneId + "," + tag + "," + roomIp);
    }

    public static void GSDKStartWithQuality(String zoneId, String tag, String roomIp, String fpsMode,
                                            String qualityLevel, String optLevel) {
        start("GSDKStartWithQuality", zoneId, tag, roomIp,
                zoneId + "," + tag + "," + roomIp + "," + fpsMode + "," + qualityLevel + "," + optLevel);
    }

    private static void start(String method, String zoneId, String tag, String roomIp, String params) {
        boolean ok = sAppId != null;
        if (ok) {
            sSession = new String[]{zoneId, tag, roomIp};
        }
        done(method, params, ok, ok ? roomIp : "", true);
    }

    public static void GSDKEnd() {
        String[] session = sSession;
        sSession = null;
        String rsp = session == null ? "" : session[0] + "_" + session[1] + "_" + session[2];
        done("GSDKEnd", "", session != null, rsp, true);
        if (session != null) {
            Logger.d("[Rsp]" + rsp);
        }
    }

    public static void GSDKSetEvent(int tag, boolean status, String msg, boolean authorize, boolean finish) {
        done("GSDKSetEvent", tag + "," + status + "," + msg + "," + authorize + "," + finish,
                sAppId != null, String.valueOf(tag), false);
    }

    public static void GSDKSetPayEvent(int id, int tag, boolean status, String msg) {
        done("GSDKSetPayEvent", id + "," + tag + "," + status + "," + msg, sAppId != null, id + "_" + tag, false);
    }

    public static void GSDKReportEvent(String eventName, Map<String, String> params) {
        report("GSDKReportEvent", eventName, String.valueOf(new TreeMap<>(params)));
    }

    public static void reportEvent(String eventName, String params) {
        report("reportEvent", eventName, params);
    }

    private static void report(String method, String eventName, String params) {
        boolean ok = sAppId != null && !TextUtils.isEmpty(eventName);
        done(method, eventName + "," + params, ok, ok ? eventName : "", false);
    }

    public static void GSDKAddEventCustomParamsInGame(Map<String, String> params) {
        addParams("GSDKAddEventCustomParamsInGame", GAME_PARAMS, params);
    }

    public static void addEventCustomParamsInGame(String params) {
        addParams("addEventCustomParamsInGame", GAME_PARAMS, parse(params));
    }

    public static void GSDKAddEventCustomParamsInLogin(Map<String, String> params) {
        addParams("GSDKAddEventCustomParamsInLogin", LOGIN_PARAMS, params);
    }

    public static void addEventCustomParamsInLogin(String params) {
        addParams("addEventCustomParamsInLogin", LOGIN_PARAMS, parse(params));
    }

    /** "k1=v1&k2=v2" as a map; pairs without '=' are left out. */
    private static Map<String, String> parse(String params) {
        Map<String, String> map = new TreeMap<>();
        for (String pair : String.valueOf(params).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return map;
    }

    private static void addParams(String method, Map<String, String> into, Map<String, String> params) {
        String result;
        synchronized (into) {
            into.putAll(params);
            result = into.toString();
        }
        done(method, String.valueOf(new TreeMap<>(params)), !params.isEmpty(), result, false);
    }

    public static int getBatteryLevel(Context context) {
        Intent battery = context == null ? null
                : context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        int percent = level < 0 || scale <= 0 ? -1 : level * 100 / scale;
        done("getBatteryLevel", "", percent >= 0, String.valueOf(percent), false);
        return percent;
    }

    public static void GSDKTimeOutDetect() {
        long ms = detect();
        done("GSDKTimeOutDetect", "", ms >= 0, String.valueOf(ms), true);
    }

    public static String GSDKUDPDetect() {
        long ms = detect();
        done("GSDKUDPDetect", "", ms >= 0, String.valueOf(ms), true);
        return String.valueOf(ms);
    }

    /** Milliseconds until the session's room address answers a reachability check, or -1. */
    private static long detect() {
        String[] session = sSession;
        if (session == null) {
            return -1;
        }
        try {
            InetAddress room = InetAddress.getByName(session[2]);
            long begin = System.nanoTime();
            return room.isReachable(1000) ? (System.nanoTime() - begin) / 1000000 : -1;
        } catch (IOException e) {
            return -1;
        }
    }

    private static void done(String method, String params, boolean succeed, String resultData, boolean isCore) {
        calls.add(method + "(" + params + ")");
        Logger.d(method + "(" + params + ") " + (succeed ? "succeeded" : "failed") + ": " + resultData);
        Event event = new Event();
        event.methodName = method;
        event.methodParams = params;
        event.succeed = succeed;
        event.resultData = resultData;
        event.isCore = isCore;
        IEventObserver observer;
        synchronized (PENDING) {
            observer = sObserver;
            if (observer == null) {
                PENDING.add(event);
            }
        }
        if (observer != null) {
            observer.onEvent(event);
        }
    }
}
