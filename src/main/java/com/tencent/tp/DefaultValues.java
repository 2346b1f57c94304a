package com.tencent.tp;

import android.app.Application;

class DefaultValues {
	/**
	 * The package of the running app, taken from its process name ("pkg" or "pkg:sub"); null
	 * when the process name is unknown.
	 */
	static String getDefaultPackageName() {
		String process = Application.getProcessName();
		if (process == null || process.length() == 0) {
			return null;
		}
		int colon = process.indexOf(':');
		return colon > 0 ? process.substring(0, colon) : process;
	}
}
