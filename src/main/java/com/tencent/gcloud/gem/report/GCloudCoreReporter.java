package com.tencent.gcloud.gem.report;

import android.text.TextUtils;

import com.tencent.gsdk.utils.Logger;

import java.util.Map;

/**
 * GCloudCoreReporter类，主要是上报事件
 */
public final class GCloudCoreReporter {

    /**
     * 事件ID常量定义，GSDK事件K-V
     */
    public interface GCloudCoreEventKey {
        String GCLOUD_VERSION = "gCloudVersion";
        String GCLOUD_CORE_VERSION = "gCloudCoreVersion";
        String ACCOUNT_ID = "accountID";
        String COMPONENT_NAME = "componentName";
        String COMPONENT_VERSION = "componentVersion";
        String METHOD_NAME = "methodName";
        String METHOD_PARAMS = "methodParams";
        String RESULT_CODE = "resultCode";
        String RESULT_DATA = "resultData";
        String ERROR_CODE = "errorCode";
        String SECOND_ERROR_CODE = "secondErrorCode";
        String ERROR_MSG = "errorMsg";
        String SECOND_ERROR_MSG = "secondErrorMsg";
        String METHOD_TYPE = "methodType";
        String SESSION_ID = "sessionID";
        String DURATION = "duration";
    }

    /**
     * 事件结果码定义
     */
    public interface ResultCode {
        /**
         * 成功
         */
        String SUCCESS = "1";
        /**
         * 失败
         */
        String FAILURE = "0";
    }

    /**
     * 模块名定义
     */
    public interface ComponentName {
        /**
         * GEM模块
         */
        String GEM = "GEM";
        String HTTP_DNS = "HTTPDNS";
    }

    /**
     * SDK环境定义
     */
    public interface Environment {
        int TEST = 1; // 测试环境
        int RELEASE = 2; // 正式环境
    }

    public interface MethodType {
        /**
         * 核心数据方法
         */
        String CORE = "1";
        /**
         * 普通数据方法
         */
        String NORMAL = "2";
    }

    /**
     * 上报事件公共方法
     *
     * @param env       环境标识，取值见 {@link Environment}
     * @param eventName 事件ID，如 "testEvent"
     * @param eventInfo 事件信息Map，事件信息中的key，如 {@link GCloudCoreEventKey}
     * @return 如果事件上报成功，返回true，否则返回false
     */
    public static boolean reportEvent(int env, String eventName, Map<String, String> eventInfo) {
        Logger.d("GCloudCoreReporter.reportEvent(" + eventName + ")");

        boolean isSuccess = false;
        // do/while(false) lets any failed step break to the single return with isSuccess still
        // false.
        do {
            // An empty event name or a null map fails before any token is requested.
            if (TextUtils.isEmpty(eventName) || eventInfo == null) {
                break;
            }

            final long eventToken = ReportBridge.getEventToken(env, eventName);
            Logger.d("token: " + eventToken);
            if (ReportBridge.INVALID_EVENT_TOKEN == eventToken) {
                break;
            }

            boolean isAddSuccess = true;
            // Stops at the first entry that cannot be added, and the event is recycled without
            // being reported. An empty map adds nothing and is still reported.
            for (Map.Entry<String, String> info : eventInfo.entrySet()) {
                if (!ReportBridge.add(eventToken, info.getKey(), info.getValue())) {
                    isAddSuccess = false;
                    break;
                }
            }
            if (!isAddSuccess) {
                ReportBridge.recycleEventToken(eventToken);
                break;
            }

            isSuccess = ReportBridge.report(eventToken);
            // The token is recycled whether or not the report succeeds. The result is true only if
            // both calls succeed.
            isSuccess = ReportBridge.recycleEventToken(eventToken) && isSuccess;
        } while (false);

        return isSuccess;
    }
}
