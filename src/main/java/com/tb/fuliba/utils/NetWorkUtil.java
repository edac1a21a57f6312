/*
 * Reads the active network from ConnectivityManager. Both methods treat a missing network and an
 * unconnected one the same way, and getAPNType reports any connected network that is not wifi as
 * MOBILE.
 */
package com.tb.fuliba.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetWorkUtil {
	// 无网络
	public static final int NONE = 0;
	// wifi
	public static final int WIFI = 1;
	// 手机网络
	public static final int MOBILE = 2;

	/**
	 * 是否有可用网络
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no default network, hence the null
		// check.
		return info != null && info.isConnected();
	}

	/**
	 * 当前网络类型：0 无网络，1 wifi，2 手机网络
	 */
	public static int getAPNType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return NONE;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return WIFI;
		}
		return MOBILE;
	}
}
