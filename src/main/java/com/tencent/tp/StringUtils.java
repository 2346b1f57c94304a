package com.tencent.tp;

/**
 * The strings passed here stay in the form they are written in: decode hands them back as they
 * are.
 */
class StringUtils {
	static String decode(String str) {
		return str;
	}
}
