/*
 * Wraps android.util.Log: d writes only when MSDKPolicyHelper.isDebug reports debug for the
 * context, while i and e always write.
 */
package com.tencent.gcloud.msdk.core.policy;

import android.content.Context;
import android.util.Log;

public class MSDKPolicyLog {

	public static void d(Context context, String tag, String content) {
		if (MSDKPolicyHelper.isDebug(context)) {
			Log.d(tag, content);
		}
	}

	public static void i(Context context, String tag, String content) {
		Log.i(tag, content);
	}

	public static void e(Context context, String tag, String content) {
		Log.e(tag, content);
	}
}
