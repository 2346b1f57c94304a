package com.tencent.tp;

/**
 * Hands the result code of a finished job to its listener.
 */
class ResultNotifier {
	interface ResultListener {
		void onResult(int code);
	}

	private final ResultListener listener;

	ResultNotifier(ResultListener listener) {
		this.listener = listener;
	}

	void notifyResult(int code) {
		if (listener != null) {
			listener.onResult(code);
		}
	}
}
