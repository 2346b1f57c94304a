package com.tencent.tp;

import android.content.Context;

/**
 * One package report requested by the native side: writes the package report to Logger, then
 * logs its result through ReportCallback. result is the request's own result string, or null.
 */
class Reporter {
	static final int CODE_OK = 0;

	String result;
	private final Context context;

	Reporter(Context context, String result) {
		this.context = context;
		this.result = result;
	}

	void report() {
		ResultNotifier notifier = new ResultNotifier(new ReportCallback(this));
		PackageScanner.reportAllPackages(context);
		notifier.notifyResult(CODE_OK);
	}
}
