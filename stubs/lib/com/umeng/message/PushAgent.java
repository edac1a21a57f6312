/* Stand-in for Umeng push's PushAgent (a push service that cannot be had): starts nothing, and keeps the notification
 * click handler so that a run can play the push service's part by calling it. */
package com.umeng.message;

import android.content.Context;

public class PushAgent {

	private static PushAgent instance;

	private volatile UmengNotificationClickHandler notificationClickHandler;

	private PushAgent() {
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent();
		}
		return instance;
	}

	public void onAppStart() {
	}

	/** There is no push service to register with, so callback is never called. */
	public void enable(IUmengRegisterCallback callback) {
	}

	public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
		notificationClickHandler = handler;
	}

	public UmengNotificationClickHandler getNotificationClickHandler() {
		return notificationClickHandler;
	}
}
