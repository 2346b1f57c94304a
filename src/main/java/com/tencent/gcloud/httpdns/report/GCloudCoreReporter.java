/*
 * Builds and sends one native report event from a string map, as the public entry point over
 * ReportBridge. The nested interfaces give the key names and value codes callers put in the map,
 * and ReportBridge turns those names into native IDs. Calls run in a fixed order: get a token, add
 * each entry, report, then recycle the token.
 */
package com.tencent.gcloud.httpdns.report;

import android.text.TextUtils;

import com.tencent.msdk.dns.base.log.DnsLog;

import java.util.Map;
import java.util.Set;

public final class GCloudCoreReporter {

    public interface ComponentName {
        String GEM = "GEM";
        String HTTP_DNS = "HTTPDNS";
    }

    /**
     * Result and method-type codes are strings because the map holds only strings; ReportBridge
     * parses them back to long.
     */
    public interface ResultCode {
        String SUCCESS = "1";
        String FAILURE = "0";
    }

    public interface MethodType {
        String CORE = "1";
        String NORMAL = "2";
    }

    /**
     * resultCode, errorCode, secondErrorCode, methodType, sessionID and duration need decimal
     * number text, or their add fails and the whole event is dropped.
     */
    public interface GCloudCoreEventKey {
        String GCLOUD_VERSION = "gCloudVersion";
        String GCLOUD_CORE_VERSION = "gCloudCoreVersion";
        String ACCOUNT_ID = "accountID";
        String SESSION_ID = "sessionID";
        String COMPONENT_NAME = "componentName";
        String COMPONENT_VERSION = "componentVersion";
        String METHOD_NAME = "methodName";
        String METHOD_TYPE = "methodType";
        String METHOD_PARAMS = "methodParams";
        String ERROR_CODE = "errorCode";
        String ERROR_MSG = "errorMsg";
        String SECOND_ERROR_CODE = "secondErrorCode";
        String SECOND_ERROR_MSG = "secondErrorMsg";
        String DURATION = "duration";
        String RESULT_CODE = "resultCode";
        String RESULT_DATA = "resultData";
    }

    /**
     * ReportBridge passes 1, 2 or 3 through unchanged and turns any other value into TEST.
     */
    public interface Environment {
        int TEST = 1;
        int RELEASE = 2;
    }

    /**
     * Returns false for an empty event name, a null map or an invalid token. An empty map skips
     * every add and can still report and return true.
     */
    public static boolean reportEvent(int env, String eventName, Map<String, String> dataMap) {
        DnsLog.d("GCloudCoreReporter.reportEvent(" + eventName + ")");
        if (!TextUtils.isEmpty(eventName) && null != dataMap) {
            long token = ReportBridge.getEventToken(env, eventName);
            DnsLog.d("token: " + token);
            if (ReportBridge.INVALID_EVENT_TOKEN != token) {
                Set<Map.Entry<String, String>> dataSet = dataMap.entrySet();
                for (Map.Entry<String, String> data : dataSet) {
                    // The first failed add recycles the token and returns at once, so nothing is
                    // reported.
                    if (!ReportBridge.add(token, data.getKey(), data.getValue())) {
                        ReportBridge.recycleEventToken(token);
                        return false;
                    }
                }
                // The token is recycled whether or not the report succeeds.
                if (ReportBridge.report(token) & ReportBridge.recycleEventToken(token)) {
                    return true;
                }
            }
        }
        return false;
    }

}
