/*
 * Implements CrashInterface with Crashlytics started through Fabric. init creates one Crashlytics
 * kit, registers it with Fabric when an activity is available, and sets the user id from the login
 * result. Log lines and user values go through Crashlytics' static methods. reportException only
 * logs that it is not supported.
 */
package com.tencent.gcloud.msdk.crash;

import com.crashlytics.android.Crashlytics;
import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.api.login.MSDKLogin;
import com.tencent.gcloud.msdk.api.login.MSDKLoginRet;
import com.tencent.gcloud.msdk.core.crash.CrashInterface;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;

public class FirebaseCrash implements CrashInterface {

	/* Firebase 提供SDK的等级划分 */
	final int FIREBASE_LOG_LEVEL_MIN = 0;
	final int FIREBASE_LOG_LEVEL_MAX = 5;
	private Crashlytics mCrashlytics = null;

	@Override
	public void init() {
		MSDKLog.d("Firebase crash init");

		// Creates the kit only once; later init calls reuse the existing instance.
		if (mCrashlytics == null) {
			mCrashlytics = new Crashlytics();
		} else {
			MSDKLog.e("Firebase crash init failed for mCrashlytics is null");
		}

		// Without an activity the kit is created but not registered with Fabric, and the user id
		// below is still set.
		if (MSDKPlatform.getActivity() != null) {
			if (mCrashlytics != null) {
				Fabric.with(MSDKPlatform.getActivity().getApplicationContext(), mCrashlytics);
				MSDKLog.d("Firebase crash Fabric.with");
			}
		} else {
			MSDKLog.e("Firebase crash init failed for activity is null");
		}

		String openId = getOpenId();
		setUserId(openId);

		IT.reportPlugin("5.16.000.4055", "Firebase", null, "", "{\"channel\":\"FirebaseCrash\"}");

	}

	@Override
	public void logInfo(int lv, String tag, String log) {
		MSDKLog.d("Firebase logInfo, level : " + lv + ", tag : " + tag + ", log : " + log);
		boolean enableDebugLog = IT.getDebugConfig("Firebase", false);
		if (enableDebugLog) {
			/* 逻辑等级转 firebase 等级 */
			int level = 7 - lv;
			Crashlytics.log(level, tag, log);
		} else {
			// Without the debug flag, the level and tag are dropped and only the text is logged.
			Crashlytics.log(log);
		}

	}

	@Override
	public void setUserValue(String key, String value) {
		// A null or empty key is skipped and only logged.
		if (IT.isNonEmpty(key)) {
			MSDKLog.d("Firebase crash setVule (" + key + ", " + value + ")");
			Crashlytics.setString(key, value);
		} else {
			MSDKLog.d("Firebase crash setVule failed, key is null");
		}

	}

	@Override
	public void setUserId(String openid) {
		if (openid == null) {
			openid = "";
		}
		// Does nothing until init has created mCrashlytics.
		if (mCrashlytics != null) {
			Crashlytics.setUserIdentifier(openid);
			MSDKLog.d("Firebase userID is: " + openid);
		} else {
			MSDKLog.d("mCrashlytics is null");
		}

	}

	@Override
	public void reportException(int type, String exceptionName, String exceptionMsg, String exceptionStack, HashMap<String, String> extInfo) {
		MSDKLog.d("not support reportException");
	}

	private String getOpenId() {
		String openid = null;
		MSDKLoginRet loginRet = MSDKLogin.getLoginRet();
		if (loginRet != null && IT.isNonEmpty(loginRet.openID)) {
			openid = loginRet.openID;
		}
		MSDKLog.d("Firebase get OpenId : " + openid);

		// The value is normalised to an empty string after logging, so the log may show null while
		// callers never receive null.
		if (openid == null) {
			openid = "";
		}
		return openid;
	}
}
