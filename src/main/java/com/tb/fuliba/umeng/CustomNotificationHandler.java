/*
 * Turns a tapped custom-action push into a screen. A non-empty "id" extra opens
 * PushDetailActivity; otherwise a non-empty "url" opens PushWebActivity, with a ShareBo attached
 * only when a title is present. When the stored "home_create" flag is false, HomeActivity is
 * started first, so backing out of the target lands on the home screen.
 */
package com.tb.fuliba.umeng;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tb.fuliba.HomeActivity;
import com.tb.fuliba.bo.ShareBo;
import com.tb.fuliba.pushactivity.PushDetailActivity;
import com.tb.fuliba.pushactivity.PushWebActivity;
import com.tb.fuliba.utils.PreferencesUtils;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.util.Map;

/**
 * 推送通知点击：带id打开文章，带url打开网页
 */
public class CustomNotificationHandler extends UmengNotificationClickHandler {

	@Override
	public void dealWithCustomAction(Context context, UMessage msg) {
		Map<String, String> extra = msg.extra;
		if (extra == null) {
			return;
		}
		Intent intent = null;
		// When both keys are present, id takes precedence over url.
		if (!TextUtils.isEmpty(extra.get("id"))) {
			// 文章
			intent = new Intent(context, PushDetailActivity.class);
			intent.putExtra("id", extra.get("id"));
		} else if (!TextUtils.isEmpty(extra.get("url"))) {
			// 网页
			String url = extra.get("url");
			intent = new Intent(context, PushWebActivity.class);
			intent.putExtra("url", url);
			String title = extra.get("title");
			if (!TextUtils.isEmpty(title)) {
				ShareBo bo = new ShareBo();
				bo.title = title;
				bo.titleUrl = url;
				bo.url = url;
				bo.contenttype = "other";
				intent.putExtra("bo", bo);
			}
		}
		// A message with neither key does nothing.
		if (intent == null) {
			return;
		}
		// NEW_TASK lets the start work from a context that is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (PreferencesUtils.getBoolean(context, "home_create", false)) {
			context.startActivity(intent);
		} else {
			// 首页不在，先开首页，返回时回到首页
			Intent home = new Intent(context, HomeActivity.class);
			home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// startActivities stacks the intents in array order, so the home screen sits
			// underneath the target.
			context.startActivities(new Intent[] { home, intent });
		}
	}
}
