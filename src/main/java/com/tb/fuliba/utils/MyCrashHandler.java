/*
 * Turns the full stack trace into text, logs it and reports it to analytics, then passes the crash
 * to the handler that was the default when this object was built, so the normal crash handling
 * still follows.
 */
package com.tb.fuliba.utils;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 未捕获异常处理：记录并上报友盟，再交给系统默认处理
 */
public class MyCrashHandler implements Thread.UncaughtExceptionHandler {
	private Context mContext;
	// 原来的默认处理器
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	public MyCrashHandler(Context context) {
		mContext = context;
		// This captures whatever handler is the default at construction time; that handler
		// receives every crash from then on.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter sw = new StringWriter();
		ex.printStackTrace(new PrintWriter(sw));
		String error = sw.toString();
		Log.e("crash", error);
		MobclickAgent.reportError(mContext, error);
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
