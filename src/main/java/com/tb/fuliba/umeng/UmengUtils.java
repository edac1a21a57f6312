/*
 * Reports a "share" analytics event through the application instance, with the platform and the
 * content type as attributes; null arguments go into the map as they are.
 */
package com.tb.fuliba.umeng;

import com.tb.fuliba.App;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 友盟统计事件
 */
public class UmengUtils {

	/**
	 * 分享事件
	 * @param platform 分享平台
	 * @param contentType 分享内容类型
	 */
	public static void share(String platform, String contentType) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("platform", platform);
		map.put("contentType", contentType);
		MobclickAgent.onEvent(App.getInstance(), "share", map);
	}
}
