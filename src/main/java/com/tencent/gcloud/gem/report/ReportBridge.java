/*
 * Adapts string-keyed event entries to the native report API in JniWrapper. A caller gets a token
 * for an environment and event name, adds entries with add, calls report, and then calls
 * recycleEventToken. add sends each entry through one of three native calls. Known numeric keys go
 * as integer key IDs with long values, known text keys go as integer key IDs with string values,
 * and any other key is sent under its own name with a string value.
 */
package com.tencent.gcloud.gem.report;

import android.text.TextUtils;

import com.tencent.gcloud.gem.jni.JniWrapper;
import com.tencent.gsdk.utils.Logger;

import java.util.HashMap;
import java.util.Map;

final class ReportBridge {
  /**
   * A token equal to this is refused by add, and GCloudCoreReporter stops reporting when
   * getEventToken returns it.
   */
  public static final long INVALID_EVENT_TOKEN = 0;

  /**
   * 通用事件，GSDK预定义公共项的 KEY ID
   */
  public interface GCloudCoreEventKeyID {
    // Long Value 的 KEY ID
    /**
     * 接口调用返回码
     */
    int RESULT_CODE = 100100;
    /**
     * 错误码
     */
    int ERROR_CODE = 100101;
    /**
     * 二级错误码
     */
    int SECOND_ERROR_CODE = 100102;
    /**
     * 方法类型，参考 {@link GCloudCoreReporter.MethodType}
     */
    int METHOD_TYPE = 100103;
    /**
     * 唯一标记该请求的ID，便于数据上报检索
     */
    int SESSION_ID = 100104;
    /**
     * 接口调用耗时
     */
    int DURATION = 100105;

    // GSDK通用接口调用 String Value 的 KEY ID
    /**
     * gcloud版本号
     */
    int GCLOUD_VERSION = 110000;
    /**
     * gcloudcore版本号
     */
    int GCLOUD_CORE_VERSION = 110001;
    /**
     * 账号id
     */
    int ACCOUNT_ID = 110002;
    /**
     * 模块名字
     */
    int COMPONENT_NAME = 110100;
    /**
     * 模块版本号
     */
    int COMPONENT_VERSION = 110101;
    /**
     * 调用的方法名
     */
    int METHOD_NAME = 110102;
    /**
     * 调用方法时传的参数
     */
    int METHOD_PARAMS = 110103;
    /**
     * 方法调用返回的结果
     */
    int RESULT_DATA = 110104;
    /**
     * 错误信息
     */
    int ERROR_MSG = 110105;
    /**
     * 二级错误码信息
     */
    int SECOND_ERROR_MSG = 110106;
  }

  /**
   * Keys whose values are sent as longs. The value must parse as a decimal long, or add returns
   * false. For example, "resultCode" with "1" becomes addIL(token, 100100, 1L).
   */
  private static final Map<String, Integer> LONG_VALUE_KEY_ID_MAP = new HashMap<>(6);

  static {
    // Map keys are the exact string names from GCloudCoreEventKey, so a caller's key must match
    // them exactly, including case, to get an integer ID.
    LONG_VALUE_KEY_ID_MAP.put(
        GCloudCoreReporter.GCloudCoreEventKey.RESULT_CODE, GCloudCoreEventKeyID.RESULT_CODE);
    LONG_VALUE_KEY_ID_MAP.put(
        GCloudCoreReporter.GCloudCoreEventKey.ERROR_CODE, GCloudCoreEventKeyID.ERROR_CODE);
    LONG_VALUE_KEY_ID_MAP.put(
        GCloudCoreReporter.GCloudCoreEventKey.SECOND_ERROR_CODE, GCloudCoreEventKeyID.SECOND_ERROR_CODE);
    LONG_VALUE_KEY_ID_MAP.put(
        GCloudCoreReporter.GCloudCoreEventKey.METHOD_TYPE, GCloudCoreEventKeyID.METHOD_TYPE);
    LONG_VALUE_KEY_ID_MAP.put(
        GCloudCoreReporter.GCloudCoreEventKey.SESSION_ID, GCloudCoreEventKeyID.SESSION_ID);
    LONG_VALUE_KEY_ID_MAP.put(
        GCloudCoreReporter.GCloudCoreEventKey.DURATION, GCloudCoreEventKeyID.DURATION);
  }

  /**
   * Keys whose value is sent as a string under an integer ID. For example, "methodName" with
   * "login" becomes addIS(token, 110102, "login").
   */
  private static final Map<String, Integer> STR_VALUE_KEY_ID_MAP = new HashMap<>(10);

  static {
    STR_VALUE_KEY_ID_MAP.put(
        GCloudCoreReporter.GCloudCoreEventKey.GCLOUD_VERSION, GCloudCoreEventKeyID.GCLOUD_VERSION);
    STR_VALUE_KEY_ID_MAP.put(
        GCloudCoreReporter.GCloudCoreEventKey.GCLOUD_CORE_VERSION, GCloudCoreEventKeyID.GCLOUD_CORE_VERSION);
    STR_VALUE_KEY_ID_MAP.put(
        GCloudCoreReporter.GCloudCoreEventKey.ACCOUNT_ID, GCloudCoreEventKeyID.ACCOUNT_ID);
    STR_VALUE_KEY_ID_MAP.put(
        GCloudCoreReporter.GCloudCoreEventKey.COMPONENT_NAME, GCloudCoreEventKeyID.COMPONENT_NAME);
    STR_VALUE_KEY_ID_MAP.put(
        GCloudCoreReporter.GCloudCoreEventKey.COMPONENT_VERSION, GCloudCoreEventKeyID.COMPONENT_VERSION);
    STR_VALUE_KEY_ID_MAP.put(
        GCloudCoreReporter.GCloudCoreEventKey.METHOD_NAME, GCloudCoreEventKeyID.METHOD_NAME);
    STR_VALUE_KEY_ID_MAP.put(
        GCloudCoreReporter.GCloudCoreEventKey.METHOD_PARAMS, GCloudCoreEventKeyID.METHOD_PARAMS);
    STR_VALUE_KEY_ID_MAP.put(
        GCloudCoreReporter.GCloudCoreEventKey.RESULT_DATA, GCloudCoreEventKeyID.RESULT_DATA);
    STR_VALUE_KEY_ID_MAP.put(
        GCloudCoreReporter.GCloudCoreEventKey.ERROR_MSG, GCloudCoreEventKeyID.ERROR_MSG);
    STR_VALUE_KEY_ID_MAP.put(
        GCloudCoreReporter.GCloudCoreEventKey.SECOND_ERROR_MSG, GCloudCoreEventKeyID.SECOND_ERROR_MSG);
  }

  /**
   * 获取上报事件的token。
   *
   * @param environment 环境
   * @param eventName   事件名
   * @return 事件token，事件标识符
   */
  public static long getEventToken(int environment, String eventName) {
    Logger.d("ReportBridge.getEventToken(" + eventName + ")");

    // An environment outside the accepted set is replaced by TEST before the native call; for
    // example, 7 becomes 1.
    int realEnvironment = getEnvironment(environment);
    // The native result is returned as is, and callers compare it with INVALID_EVENT_TOKEN to tell
    // whether an event was created.
    return JniWrapper.createReportEvent(realEnvironment, eventName);
  }

  /**
   * 给上报事件添加事件项
   * <p>
   * key的含义参照预定义类{@link GCloudCoreReporter.GCloudCoreEventKey}
   * 未预定义的key只按String 类型事件项添加。
   * </p>
   *
   * @param eventToken 事件token，事件标识符
   * @param key        事件项的标示
   * @param value      事情项的内容
   * @return 如果成功添加事件项，则返回true，否则返回false
   */
  public static boolean add(long eventToken, String key, String value) {
    Logger.d("ReportBridge.add(" + key + ", " + value + ")");

    boolean isSuccess = true;
    do {
      // Refuses a zero token and a null or empty key before any native call is made.
      if (INVALID_EVENT_TOKEN == eventToken || TextUtils.isEmpty(key)) {
        isSuccess = false;
        break;
      }

      // A null value becomes "". For a long-valued key, "" does not parse and is not added.
      if (value == null) {
        value = "";
      }

      // The two maps share no key, so checking the long map first only matters if a key is ever
      // put into both.
      if (LONG_VALUE_KEY_ID_MAP.containsKey(key)) {
        try {
          // Long.parseLong accepts only an optional sign and decimal digits within the long range,
          // so "1.5", " 1" or "99999999999999999999" throw and the entry is refused.
          isSuccess = JniWrapper.addIL(eventToken, LONG_VALUE_KEY_ID_MAP.get(key), Long.parseLong(value));
        } catch (NumberFormatException e) {
          isSuccess = false;
        }
      } else if (STR_VALUE_KEY_ID_MAP.containsKey(key)) {
        isSuccess = JniWrapper.addIS(eventToken, STR_VALUE_KEY_ID_MAP.get(key), value);
      } else {
        // Unknown keys keep their own name. For example, "region" with "eu" becomes addSS(token,
        // "region", "eu").
        isSuccess = JniWrapper.addSS(eventToken, key, value);
      }
    } while (false);
    return isSuccess;
  }

  /**
   * 执行上报事件
   *
   * @param eventToken 事件token，事件标识符
   * @return 如果上报事件成功，则返回true，否则返回false
   */
  public static boolean report(long eventToken) {
    Logger.d("ReportBridge.report()");
    // Reporting and releasing are separate calls; GCloudCoreReporter calls recycleEventToken after
    // report whatever report returns.
    return JniWrapper.report(eventToken);
  }

  /**
   * 回收事件token标示
   *
   * @param eventToken 事件token，事件标识符
   * @return 如果回收token成功，则返回true，否则返回false
   */
  public static boolean recycleEventToken(long eventToken) {
    Logger.d("ReportBridge.recycleEventToken()");
    // GCloudCoreReporter calls this on both the add-failure path and the post-report path, so it
    // recycles each valid token it obtains once.
    return JniWrapper.destroyReportEvent(eventToken);
  }

  private static int getEnvironment(int environment) {
    // Values 1, 2 and 3 pass through unchanged; anything else, including 0 or a negative value,
    // falls back to TEST.
    switch (environment) {
      case GCloudCoreReporter.Environment.TEST:
      case GCloudCoreReporter.Environment.RELEASE:
      case 3:
        return environment;
      default:
        return GCloudCoreReporter.Environment.TEST;
    }
  }
}
