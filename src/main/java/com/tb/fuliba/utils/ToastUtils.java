/*
 * Shows short toasts from a text string or a string resource id, using the App instance as
 * context.
 */
package com.tb.fuliba.utils;

import android.widget.Toast;

import com.tb.fuliba.App;

public class ToastUtils {
	public static void ToastShort(String str) {
		Toast.makeText(App.getInstance(), str, Toast.LENGTH_SHORT).show();
	}

	public static void ToastShort(int id) {
		Toast.makeText(App.getInstance(), id, Toast.LENGTH_SHORT).show();
	}
}
