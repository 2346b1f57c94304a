package com.tencent.tp;

import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The report log of the tp module and the values its native side hands to the Java side.
 */
class Logger {
	static final String TAG = "TPLogger";

	private static final Map<String, String> values = new ConcurrentHashMap<String, String>();

	static void log(String msg) {
		Log.i(TAG, msg);
	}

	/** Returns the value stored under key, or null when it is unset. */
	static String read(String key) {
		return values.get(key);
	}

	/** Called by the native side to store a value for read. */
	static void write(String key, String value) {
		if (value == null) {
			values.remove(key);
		} else {
			values.put(key, value);
		}
	}
}
