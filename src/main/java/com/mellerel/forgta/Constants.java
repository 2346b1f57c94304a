/*
 * Collects fixed string constants: one fully qualified class name and several key strings for
 * visibility switches, login options, an id and other settings. Every member is public static
 * final, so the class keeps no state.
 */
package com.mellerel.forgta;

/**
 * 存放常量
 */
public class Constants {

	/**
	 * 加载gta的jar用到的参数类名
	 */
	public static final String JARNAME = "com.mellerel.forgta.GtaMellerelImpl";

	// Facebook开关
	public static final String FACEBOOK_VISIBILITY = "facebook_visibility";

	// Twitter开关
	public static final String TWITTER_VISIBILITY = "twitter_visibility";

	// Google开关
	public static final String GOOGLE_VISIBILITY = "google_visibility";

	/**
	 * Dialog visibility switch key, named in the same pattern as the three platform switches
	 * above.
	 */
	public final static String DIALOG_VISIBILITY = "dialog_visibility";

	// 游戏名
	public final static String GAME_APP_NAME = "game_app_name";
	
	//登录模式参数
	public final static String LOGINMODE = "loginmodel";
	
	//是否渠道需要强制登陆
	public final static String ISFORCELOGIN = "forcelogin";
	
	//是否显示游客登陆界面
	public final static String ISGUEST = "enableguest";

	// 是否调FB好友请求接口标记
	public final static String FACEBOOK_USER_FRIENDS_FLAG = "facebook_user_friends_flag";
	
	
	//服务器分配的opid
	public final static  String OPID = "opid";
	
	public final static String GTA_FONTS = "gta_fonts";

	/**
	 * Java treats static final and final static the same, so the mixed modifier order changes
	 * nothing.
	 */
	public static final String KEY_PAY_RESTRAIN = "pay_restrain";
	public static final String KEY_OPEN_ANALYSIS = "open_analysis";
	
}
