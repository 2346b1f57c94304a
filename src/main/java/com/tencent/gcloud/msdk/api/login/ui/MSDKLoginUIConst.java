/*
 * Shared constants for the login and bind UI: a pattern for allowed password characters, fixed
 * messages for close and switch-user outcomes, and key strings for login field names.
 */
package com.tencent.gcloud.msdk.api.login.ui;

public class MSDKLoginUIConst {

	/**
	 * The pattern needs one or more characters, each a letter, digit or listed symbol; the escaped
	 * hyphen is a literal. So "abc-1" matches, but "abc 1" does not, since a space is not in the
	 * set.
	 */
	public final static String MSDK_LOGIN_UI_PASSWORD_REGEX = "[a-zA-Z0-9!@#$%^&*()+=\\-_/?<>,.:;|]+";

	public final static String MSDK_LOGIN_UI_CLOSE_BY_LIFECYCLE = "the login ui is closed by lifecycle.";

	public final static String MSDK_LOGIN_UI_CLOSE = "the login ui is closed by user.";

	public final static String MSDK_LOGIN_UI_SWITCH_USER_SUCCESS = "switch user success.";

	public final static String MSDK_LOGIN_UI_SWITCH_USER_FAILED = "switch user failed.";

	public final static String MSDK_BIND_UI_CLOSE = "the bind ui is closed by user.";

	public static String MSDK_LOGIN_UI_TYPE = "type";

	public static String MSDK_LOGIN_UI_ACCOUNT = "account";

	public static String MSDK_LOGIN_UI_PASSWORD = "password";

	public static String MSDK_LOGIN_UI_ACCOUNTEXTRA = "areaCode";

	public static String MSDK_LOGIN_UI_VERIFYCODE = "verifyCode";

	public static String MSDK_LOGIN_UI_ISNEEDVERIFY = "isNeedVerify";

	/**
	 * 扩展字段
	 */
	public static String MSDK_LOGIN_UI_EXTRAJSON = "extraJson";

	/**
	 * 账号类型
	 */
	public static String MSDK_LOGIN_UI_ACCOUNT_TYPE = "accountType";

	/**
	 * 语言类型
	 */
	public static String MSDK_LOGIN_UI_LANGUAGE_TYPE = "langType";

	/**
	 * 是否接收邮件
	 */
	public static String MSDK_LOGIN_UI_IS_RECEIVE_EMAIL = "isReceiveEmail";



}
