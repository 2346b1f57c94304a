package com.tencent.gcloud.msdk.core.policy;

import android.content.Context;

/**
 * Looks up the gate's resources by name in the application package, so the layouts, ids, strings
 * and arrays can be supplied by the game without a compiled R reference.
 */
public class MSDKPolicyResourceUtil {

	public static int getLayoutId(Context context, String name) {
		return getIdentifier(context, name, "layout");
	}

	public static int getId(Context context, String name) {
		return getIdentifier(context, name, "id");
	}

	public static int getStringId(Context context, String name) {
		return getIdentifier(context, name, "string");
	}

	public static int getArrayId(Context context, String name) {
		return getIdentifier(context, name, "array");
	}

	private static int getIdentifier(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
