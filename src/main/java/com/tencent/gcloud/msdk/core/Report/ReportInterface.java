/*
 * Contract for a channel's report plugin. reportEvent and setPushToken each take a flowID first.
 */
package com.tencent.gcloud.msdk.core.Report;

import java.util.HashMap;

/**
 * 描述：数据上报插件接口，插件类名为 com.tencent.gcloud.msdk.report.[Channel]Report
 */
public interface ReportInterface {

    void init();

    void reportEvent(String flowID, String eventName, HashMap<String, String> params, boolean isRealTime, String extraJson);

    void setPushToken(String flowID, String token);
}
