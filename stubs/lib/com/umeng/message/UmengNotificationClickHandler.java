/* Stand-in for Umeng push's UmengNotificationClickHandler (a push service that cannot be had): handleMessage is the
 * entry the push service calls on a notification click; it hands every message to dealWithCustomAction. */
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {

	public void handleMessage(Context context, UMessage msg) {
		dealWithCustomAction(context, msg);
	}

	public void dealWithCustomAction(Context context, UMessage msg) {
	}
}
