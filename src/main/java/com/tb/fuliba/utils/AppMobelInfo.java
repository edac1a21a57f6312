package com.tb.fuliba.utils;

/**
 * 手机和应用信息，App启动时填入
 */
public class AppMobelInfo {
	// 设备号
	public static String PHONE_IMEI;
	// 用户识别码
	public static String PHONE_IMSI;
	// 厂商
	public static String PHONE_MANUFACTURER;
	// 型号
	public static String PHONE_MODEL;
	// UA
	public static String PHONE_UA;
	// 屏幕宽高（像素）
	public static int WIDTH_PIXELS;
	/**
	 * All fields hold null or 0 until the app fills them at start.
	 */
	public static int HEIGHT_PIXELS;
	// 屏幕密度
	public static float DENSITY;
	// 版本号
	public static int VERSION_CODE;
	// 版本名
	public static String VERSION_NAME;
	// 渠道
	public static String CHANNEL_ID;
}
