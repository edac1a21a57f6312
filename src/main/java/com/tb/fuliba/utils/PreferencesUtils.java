/*
 * Wraps one private SharedPreferences file named by PREFERENCE_NAME. Each getter returns the given
 * default when the key is missing. Each writer commits synchronously and returns whether the write
 * succeeded.
 */
package com.tb.fuliba.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 配置存储，全部存在同一个文件里
 */
public class PreferencesUtils {
	public static final String PREFERENCE_NAME = "fuliba";

	private static SharedPreferences getSp(Context context) {
		// Looked up on every call, so all helpers share the same named file.
		return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	public static String getString(Context context, String key, String defaultValue) {
		return getSp(context).getString(key, defaultValue);
	}

	public static boolean putString(Context context, String key, String value) {
		// commit blocks the calling thread until the value is written, and it returns false when
		// the write fails.
		return getSp(context).edit().putString(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key, boolean defaultValue) {
		// Reading a key that was stored with a different type throws ClassCastException, so each
		// key must keep one type.
		return getSp(context).getBoolean(key, defaultValue);
	}

	public static boolean putBoolean(Context context, String key, boolean value) {
		return getSp(context).edit().putBoolean(key, value).commit();
	}

	public static float getFloat(Context context, String key, float defaultValue) {
		return getSp(context).getFloat(key, defaultValue);
	}

	public static boolean putFloat(Context context, String key, float value) {
		return getSp(context).edit().putFloat(key, value).commit();
	}

	public static long getLong(Context context, String key, long defaultValue) {
		return getSp(context).getLong(key, defaultValue);
	}

	public static boolean putLong(Context context, String key, long value) {
		return getSp(context).edit().putLong(key, value).commit();
	}

	public static boolean remove(Context context, String key) {
		return getSp(context).edit().remove(key).commit();
	}
}
