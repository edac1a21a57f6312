/* Stand-in for Umeng analytics' MobclickAgent (an analytics service that cannot be had): every call does nothing and records nothing. */
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}

	public static void reportError(Context context, String error) {
	}

	public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
	}
}
