/*
 * Maps report key names to native add calls. getEventToken, add, report and recycleEventToken are
 * thin steps that GCloudCoreReporter calls in that order on one token. The two static maps, filled
 * once in the static block, decide for each key whether its value goes to native code as a long
 * with a numeric ID, as a string with a numeric ID, or as a string with its own string name.
 */
package com.tencent.gcloud.httpdns.report;

import android.text.TextUtils;

import com.tencent.msdk.dns.base.log.DnsLog;

import java.util.HashMap;
import java.util.Map;

final class ReportBridge {

    /**
     * Callers compare tokens against this to detect failed creation (0L).
     */
    public static final long INVALID_EVENT_TOKEN = JniWrapper.INVALID_EVENT;

    /**
     * Numeric IDs sent to native code instead of key names: IDs in the 1101xx range are used for
     * string values and 1001xx for long values, as the maps below assign them.
     */
    public interface GCloudCoreEventKeyID {
        int GCLOUD_VERSION = 110000;
        int GCLOUD_CORE_VERSION = 110001;
        int ACCOUNT_ID = 110002;
        int COMPONENT_NAME = 110100;
        int COMPONENT_VERSION = 110101;
        int METHOD_NAME = 110102;
        int METHOD_PARAMS = 110103;
        int RESULT_DATA = 110104;
        int ERROR_MSG = 110105;
        int SECOND_ERROR_MSG = 110106;

        int RESULT_CODE = 100100;
        int ERROR_CODE = 100101;
        int SECOND_ERROR_CODE = 100102;
        int METHOD_TYPE = 100103;
        int SESSION_ID = 100104;
        int DURATION = 100105;
    }

    /**
     * Key names whose values are parsed to long and sent with addIL.
     */
    private static final Map<String, Integer> LONG_VALUE_KEY_ID_MAP = new HashMap<>(6);
    /**
     * Key names whose string values are sent with addIS under a numeric ID.
     */
    private static final Map<String, Integer> STR_VALUE_KEY_ID_MAP;

    static {
        LONG_VALUE_KEY_ID_MAP.put(GCloudCoreReporter.GCloudCoreEventKey.RESULT_CODE, GCloudCoreEventKeyID.RESULT_CODE);
        LONG_VALUE_KEY_ID_MAP.put(GCloudCoreReporter.GCloudCoreEventKey.ERROR_CODE, GCloudCoreEventKeyID.ERROR_CODE);
        LONG_VALUE_KEY_ID_MAP.put(GCloudCoreReporter.GCloudCoreEventKey.SECOND_ERROR_CODE, GCloudCoreEventKeyID.SECOND_ERROR_CODE);
        LONG_VALUE_KEY_ID_MAP.put(GCloudCoreReporter.GCloudCoreEventKey.METHOD_TYPE, GCloudCoreEventKeyID.METHOD_TYPE);
        LONG_VALUE_KEY_ID_MAP.put(GCloudCoreReporter.GCloudCoreEventKey.SESSION_ID, GCloudCoreEventKeyID.SESSION_ID);
        LONG_VALUE_KEY_ID_MAP.put(GCloudCoreReporter.GCloudCoreEventKey.DURATION, GCloudCoreEventKeyID.DURATION);

        STR_VALUE_KEY_ID_MAP = new HashMap<>(10);
        STR_VALUE_KEY_ID_MAP.put(GCloudCoreReporter.GCloudCoreEventKey.GCLOUD_VERSION, GCloudCoreEventKeyID.GCLOUD_VERSION);
        STR_VALUE_KEY_ID_MAP.put(GCloudCoreReporter.GCloudCoreEventKey.GCLOUD_CORE_VERSION, GCloudCoreEventKeyID.GCLOUD_CORE_VERSION);
        STR_VALUE_KEY_ID_MAP.put(GCloudCoreReporter.GCloudCoreEventKey.ACCOUNT_ID, GCloudCoreEventKeyID.ACCOUNT_ID);
        STR_VALUE_KEY_ID_MAP.put(GCloudCoreReporter.GCloudCoreEventKey.COMPONENT_NAME, GCloudCoreEventKeyID.COMPONENT_NAME);
        STR_VALUE_KEY_ID_MAP.put(GCloudCoreReporter.GCloudCoreEventKey.COMPONENT_VERSION, GCloudCoreEventKeyID.COMPONENT_VERSION);
        STR_VALUE_KEY_ID_MAP.put(GCloudCoreReporter.GCloudCoreEventKey.METHOD_NAME, GCloudCoreEventKeyID.METHOD_NAME);
        STR_VALUE_KEY_ID_MAP.put(GCloudCoreReporter.GCloudCoreEventKey.METHOD_PARAMS, GCloudCoreEventKeyID.METHOD_PARAMS);
        STR_VALUE_KEY_ID_MAP.put(GCloudCoreReporter.GCloudCoreEventKey.RESULT_DATA, GCloudCoreEventKeyID.RESULT_DATA);
        STR_VALUE_KEY_ID_MAP.put(GCloudCoreReporter.GCloudCoreEventKey.ERROR_MSG, GCloudCoreEventKeyID.ERROR_MSG);
        STR_VALUE_KEY_ID_MAP.put(GCloudCoreReporter.GCloudCoreEventKey.SECOND_ERROR_MSG, GCloudCoreEventKeyID.SECOND_ERROR_MSG);
    }

    /**
     * Normalises env first, so an unknown value is created as TEST.
     */
    public static long getEventToken(int env, String eventName) {
        DnsLog.d("ReportBridge.getEventToken(" + eventName + ")");
        return JniWrapper.createReportEvent(getEnvironment(env), eventName);
    }

    /**
     * Example: ("duration", "120") calls addIL(token, 100105, 120L); ("duration", "12ms") fails to
     * parse and returns false; ("errorMsg", null) sends "" with addIS under 110105; an unmapped
     * key such as "foo" goes to addSS as a string.
     */
    public static boolean add(long token, String key, String value) {
        boolean result = false;
        DnsLog.d("ReportBridge.add(" + key + ", " + value + ")");
        // An invalid token or empty key returns false without any native call.
        if (INVALID_EVENT_TOKEN != token && !TextUtils.isEmpty(key)) {
            // Null becomes "", so a null value for a long key fails parsing and returns false.
            if (null == value) {
                value = "";
            }
            if (LONG_VALUE_KEY_ID_MAP.containsKey(key)) {
                // Values for long keys must be decimal long text; any other value is not added.
                try {
                    result = JniWrapper.addIL(token, LONG_VALUE_KEY_ID_MAP.get(key), Long.parseLong(value));
                } catch (NumberFormatException e) {
                }
            } else if (STR_VALUE_KEY_ID_MAP.containsKey(key)) {
                result = JniWrapper.addIS(token, STR_VALUE_KEY_ID_MAP.get(key), value);
            } else {
                result = JniWrapper.addSS(token, key, value);
            }
        }
        return result;
    }

    public static boolean report(long token) {
        DnsLog.d("ReportBridge.report()");
        return JniWrapper.report(token);
    }

    /**
     * Frees the native event; GCloudCoreReporter calls it after report or after a failed add.
     */
    public static boolean recycleEventToken(long token) {
        DnsLog.d("ReportBridge.recycleEventToken()");
        return JniWrapper.destroyReportEvent(token);
    }

    /**
     * Example: env 2 stays 2, while env 5 falls outside the cases and becomes TEST (1).
     */
    private static int getEnvironment(int env) {
        int result = GCloudCoreReporter.Environment.TEST;
        switch (env) {
            case GCloudCoreReporter.Environment.TEST:
            case GCloudCoreReporter.Environment.RELEASE:
            case 3:
                result = env;
                break;
        }
        return result;
    }

}
