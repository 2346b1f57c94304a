/*
 * Contract for a channel's crash plugin, covering setup, log lines, user values and user id, and
 * exception reports with extra key-value pairs.
 */
package com.tencent.gcloud.msdk.core.crash;

import java.util.HashMap;

/**
 * 描述：崩溃上报插件接口，插件类名为 com.tencent.gcloud.msdk.crash.[Channel]Crash
 */
public interface CrashInterface {

    void init();

    void logInfo(int level, String tag, String log);

    void setUserValue(String key, String value);

    void setUserId(String openid);

    void reportException(int type, String exceptionName, String exceptionMsg, String exceptionStack, HashMap<String, String> extInfo);
}
