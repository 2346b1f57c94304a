/*
 * Lazily created singleton that forwards package and module queries to a class loaded by
 * reflection. Two switches, read through Logger in the constructor, gate those queries. If the
 * class can't be loaded or created, delegate is null and each query returns a fixed fallback:
 * "NotImp" or a new empty list. listPackages runs when either switch is on, while the other two
 * queries need enabled.
 */
package com.tencent.tp;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class PluginManager implements PluginDelegate {
	/**
	 * volatile makes the double-checked locking in getInstance publish a fully constructed
	 * instance to other threads.
	 */
	private static volatile PluginManager instance = null;
	private PluginDelegate delegate;
	private boolean enabled;
	private boolean enabledByConfig;

	private PluginManager() {
		// These defaults stay in place whenever Logger.read returns null for a switch.
		this.enabled = true;
		this.enabledByConfig = false;
		try {
			Class<?> clazz = Class.forName("com.tencent.tp.SMI");
			// Class.forName throws rather than returning null, so a missing class goes to the
			// catch below.
			if (clazz == null) {
				throw new Exception("com.tencent.tp.SMI NOT found");
			} else {
				delegate = (PluginDelegate) clazz.newInstance();
			}
		} catch (Throwable e) {
			// Any Throwable, including a failed cast to PluginDelegate, leaves delegate null.
			delegate = null;
		}
		this.loadEnabledSwitch();
		this.loadConfigSwitch();
	}

	public static PluginManager getInstance() {
		if (instance == null) {
			synchronized (PluginManager.class) {
				if (instance == null) {
					instance = new PluginManager();
				}
			}
		}
		return instance;
	}

	@Override
	public String getModuleInfo(Context context) {
		if (delegate != null && enabled) {
			return this.delegate.getModuleInfo(context);
		}
		return "NotImp";
	}

	@Override
	public List listPackages(Context context) {
		if (delegate != null && (enabled || this.enabledByConfig)) {
			return this.delegate.listPackages(context);
		}
		return new ArrayList<>();
	}

	@Override
	public List listSafePackages(Context context) {
		if (delegate != null && enabled) {
			return this.delegate.listSafePackages(context);
		}
		return new ArrayList<>();
	}

	// XOR-decodes an obfuscated string; null or empty input gives null
	private String decodeString(String encrypted) {
		if (encrypted == null || encrypted.length() == 0) {
			return null;
		}

		int len = encrypted.length();
		char[] chars = new char[len];
		for (int i = 0; i < len; i++) {
			char one = encrypted.charAt(i);
			// Each char is XORed with the same constant, and applying the same step again gives
			// back the input.
			chars[i] = (char) (one ^ 42);
		}
		return new String(chars);
	}

	private void loadEnabledSwitch() {
		// The key name is kept as a byte table and decoded by decodeString at run time.
		byte[] man = { 99, 89, 111, 68, 75, 72, 70, 79, 78, 117, 27, 16,
				75, 70, 70, 69, 93, 117, 89, 79, 68, 89, 67, 94, 67, 92,
				79 };

		String encoded = new String(man);
		String keyString = this.decodeString(encoded);
		if (keyString != null) {
			String value = Logger.read(keyString);
			if (value != null) {
				// Any nonzero number turns the switch on; text that is not a number throws
				// NumberFormatException out of the constructor.
				this.enabled = Integer.parseInt(value) != 0;
			}
		}
	}

	private void loadConfigSwitch() {
		String key = Logger.read("IsEnabled_1:is_mtp");
		if (key != null) {
			// Only exactly 1 turns this switch on; any other number turns it off.
			this.enabledByConfig = Integer.parseInt(key) == 1;
		}
	}

}
