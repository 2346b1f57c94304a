/*
 * Listener that, when notified, logs the result code together with the result string stored on its
 * Reporter.
 */
package com.tencent.tp;

class ReportCallback implements ResultNotifier.ResultListener {
	final Reporter owner;

	ReportCallback(Reporter owner) {
		this.owner = owner;
	}

	@Override
	public void onResult(int code) {
		// req is read before the default is applied, so a null result is logged as "null" while
		// owner.result becomes "0" for later readers.
		String req = owner.result;
		if (owner.result == null) {
			owner.result = "0";
		}
		String k1 = StringUtils.decode("hnb_wjs_ydnhdnn:ntn:");
		String key1 = StringUtils.decode("|hnb_wjs_dy=") + req;
		String key2 = StringUtils.decode("|woi_dy=") + code;
		Logger.log(k1 + key1 + key2);
	}
}
