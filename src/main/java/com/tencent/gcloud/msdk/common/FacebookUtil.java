/*
 * Starts the Facebook SDK once per process using the configured app id, then reports the plugin.
 * MSDKPlatform must already have an activity, since its application context is passed to the SDK.
 */
package com.tencent.gcloud.msdk.common;

import com.facebook.FacebookSdk;
import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;

/**
 * Facebook 插件初始化、插件上报等
 */
public class FacebookUtil {
	static final String 	FACEBOOK_APP_ID = "FACEBOOK_APP_ID";			//Facebook分配的appid
	public static final String	FACEBOOK_LOGIN_MODE				= "FACEBOOK_LOGIN_MODE";					//登录类型：App 或 Game。
	public static final String	FACEBOOK_LOGIN_MODE_APP				= "App";					//登录类型：App登录。
	public static final String	FACEBOOK_LOGIN_MODE_GAME				= "Game";					//登录类型：Game登录。
	public static final String FACEBOOK_CHANNEL = "Facebook";
	public static final int  FACEBOOK_CHANNEL_ID = 4;

	public static void initialize(String seqID){
		// Without an activity there is no context for the SDK, so this only logs and returns.
		if(MSDKPlatform.getActivity() == null){
			MSDKLog.e("[ " + seqID +"] must execute MSDKPlatform.initialize() first !!!");
			return;
		}
		if (!FacebookSdk.isInitialized()) {
			String appID = IT.getConfig(FACEBOOK_APP_ID,"");
			MSDKLog.d( "[ " + seqID + " ] facebook app id : " + appID);
			// The app id is set before sdkInitialize so the SDK starts with it; it comes from
			// config under FACEBOOK_APP_ID, with an empty default.
			FacebookSdk.setApplicationId(appID);
			FacebookSdk.sdkInitialize(MSDKPlatform.getActivity().getApplicationContext());
			//插件上报
			IT.reportPlugin( "5.16.000.4055", FACEBOOK_CHANNEL, FacebookSdk.getSdkVersion(), seqID, null);
		}
		else {
			// The plugin report is made only on the call that starts the SDK.
			MSDKLog.d("[ " + seqID + " ] Facebook has init, not need to init again");
		}
	}
}
