/*
 * Drives an optional reporting component that is reached only through reflection, so nothing here
 * links against its class. initTDM records the disable flag and calls initialize.
 * enableDeviceInfo, reportEvent and enableReport look the instance up again on every call and
 * invoke the matching method by name. Every public call does nothing once the flag is true, and
 * reflection failures are caught and logged rather than thrown.
 */
package com.tencent.gcloud.msdk.core.policy;

import android.content.Context;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * 该帮助类用于MSDK面向隐私政策管理的初始化和上报
 */
public class MSDKPolicyTDMHelper {
	private static final String TDM_CLASS_NAME = "com.tencent.tdm.MinoMex";

	/**
	 * Shared by all calls and false until initTDM sets it, so calls made before initTDM still try
	 * to reach the component.
	 */
	private static boolean tdmReportDisabled = false;

	/**
	 * Returns null when the class named by TDM_CLASS_NAME is absent or its static getInstance
	 * cannot be invoked. The stack trace is printed here, and callers log the null.
	 */
	private static Object getTDMInstance() {
		Class<?> tdmClass = null;
		Object tdm = null;
		Method getInstanceMethod = null;
		try {
			tdmClass = Class.forName(TDM_CLASS_NAME);
			getInstanceMethod = tdmClass.getMethod("getInstance");
			tdm = getInstanceMethod.invoke(null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return tdm;
	}

	public static void initTDM(Context context, boolean tdmDisabled) {
		tdmReportDisabled = tdmDisabled;
		if (!tdmReportDisabled) {
			Object tdm = null;
			MSDKPolicyLog.i(context, "MSDKPolicyActivity", "initTDM start");

			try {
				tdm = getTDMInstance();

				if (tdm != null) {
					Method initializeMethod;
					// The method is looked up by name and parameter types, so a missing method or
					// a changed signature ends up as an exception in the catch below.
					initializeMethod = tdm.getClass().getMethod("initialize", Context.class);
					initializeMethod.invoke(tdm, context);
				} else {
					MSDKPolicyLog.d(context, "MSDKPolicyActivity", " tdm is null");
				}

			} catch (Exception e) {

				MSDKPolicyLog.d(context, "MSDKPolicyActivity", e.getMessage());
			}
		}
	}

	public static void enableDeviceInfo(Context context, boolean enable) {
		if (!tdmReportDisabled) {
			Object tdm = null;

			MSDKPolicyLog.i(context, "MSDKPolicyActivity", "enableDeviceInfo start with " + enable);
			try {
				tdm = getTDMInstance();

				if (tdm != null) {
					Method enableDeviceInfoMethod;
					// The primitive boolean.class is needed to match a boolean parameter; invoke
					// unboxes the Boolean argument.
					enableDeviceInfoMethod = tdm.getClass().getMethod("enableDeviceInfo", boolean.class);
					enableDeviceInfoMethod.invoke(tdm, enable);
				} else {
					MSDKPolicyLog.d(context, "MSDKPolicyActivity", " tdm is null");
				}

			} catch (Exception e) {

				MSDKPolicyLog.d(context, "MSDKPolicyActivity", e.getMessage());
			}
		}
	}

	public static void reportEvent(Context context, int srcID, String eventName, Map<String, String> eventInfo) {
		if (!tdmReportDisabled) {
			Object tdm = null;

			MSDKPolicyLog.i(context, "MSDKPolicyActivity", "reportEvent start with srcID: " + srcID + " eventName: " + eventName + " evenInfo: " + eventInfo);
			try {
				tdm = getTDMInstance();

				if (tdm != null) {
					Method reportEventMethod;
					reportEventMethod = tdm.getClass().getMethod("reportEvent", int.class, String.class, Map.class);
					reportEventMethod.invoke(tdm, srcID, eventName, eventInfo);
				} else {
					MSDKPolicyLog.d(context, "MSDKPolicyActivity", " tdm is null");
				}
			} catch (Exception e) {

				// Unlike the other calls, a failed report is logged at error level, which
				// MSDKPolicyLog writes even outside debug mode.
				MSDKPolicyLog.e(context, "MSDKPolicyActivity", e.getMessage());
			}
		}
	}

	public static void enableReport(Context context, boolean enable) {
		if (!tdmReportDisabled) {
			Object tdm = null;

			MSDKPolicyLog.i(context, "MSDKPolicyActivity", "enableReport start with " + enable);
			try {
				tdm = getTDMInstance();

				if (tdm != null) {
					Method enableDeviceInfoMethod;
					enableDeviceInfoMethod = tdm.getClass().getMethod("enableReport", boolean.class);
					enableDeviceInfoMethod.invoke(tdm, enable);
				} else {
					MSDKPolicyLog.d(context, "MSDKPolicyActivity", " tdm is null");
				}

			} catch (Exception e) {

				MSDKPolicyLog.d(context, "MSDKPolicyActivity", e.getMessage());
			}
		}
	}

	/**
	 * 以map的形式存储event信息
	 * @return 存储了event信息的map
	 */
	public static Map<String, String> getEventInfoMap(String key, String value) {

		// Builds a new one-entry map on each call, for example ("result", "ok") gives {result=ok},
		// suitable as reportEvent's eventInfo.
		Map<String, String> mapEventInfo = new HashMap<String, String>();
		mapEventInfo.put(key, value);

		return mapEventInfo;
	}
}
