/*
 * Holds base URLs for the app's servers and outside APIs, and builds GET URLs from a base, a
 * method path and a URL-encoded query string. getUrl first merges device and client fields from
 * addDefaultMap into the caller's parameters. getUrlNoBase sends only the caller's parameters and
 * skips an empty method.
 */
package com.tb.fuliba.http;

import android.text.TextUtils;

import com.tb.fuliba.App;
import com.tb.fuliba.utils.AppMobelInfo;
import com.tb.fuliba.utils.NetWorkUtil;
import com.tb.fuliba.utils.PreferencesUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MyHttpUtils {
	public static String NET_URL = "http://203.0.113.10:12011/fuli/client/u/v1/";
	public static String NET_URL2 = "http://203.0.113.10:12011/fuli/client/article/v1/";
	public static String APP_URL = "http://203.0.113.20:8100/fl/";
	public static String APP_REQ_URL = "http://client.appserver.example/client/u/v1/";
	public static String APP_DOWM = "http://www.appserver.example/client/";
	public static String APP_LOGO = "http://www.appserver.example/client/images/logo.png";
	
	public static String NET_URL_MN = "http://apis.baidu.com/tngou/gallery/";
	public static String NET_URL_DZ = "http://apis.baidu.com/showapi_open_bus/showapi_joke/";
	public static String NET_URL_JX = "http://apis.baidu.com/txapi/weixin/";
	
	public static String NET_URL_NATIVE = "http://client.appserver.example/client/channel/";
	
	public static String getUrl(String url, HashMap<String, String> maps,
			String method) {
		HashMap<String, String> finalMap = addDefaultMap(maps);
		if (finalMap != null) {
			StringBuffer sb = new StringBuffer(url);
			sb.append(method).append("?");
			Iterator<Map.Entry<String, String>> iter = finalMap.entrySet()
					.iterator();
			while (iter.hasNext()) {
				Map.Entry<String, String> entry = iter.next();
				String key = entry.getKey();
				String val = entry.getValue();
				try {
					sb.append(URLEncoder.encode(key, "utf-8") + "=").append(
							URLEncoder.encode(val, "utf-8") + "&");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			url = sb.substring(0, sb.length() - 1);
		}
		return url;
	}

	public static String getUrlNoBase(String url, HashMap<String, String> maps,
			String method) {
		HashMap<String, String> finalMap = maps;
		if (finalMap != null) {
			StringBuffer sb = new StringBuffer(url);
			if (!TextUtils.isEmpty(method))
				sb.append(method);
			sb.append("?");
			Iterator<Map.Entry<String, String>> iter = finalMap.entrySet()
					.iterator();
			while (iter.hasNext()) {
				Map.Entry<String, String> entry = iter.next();
				String key = entry.getKey();
				String val = entry.getValue();
				try {
					sb.append(URLEncoder.encode(key, "utf-8") + "=").append(
							URLEncoder.encode(val, "utf-8") + "&");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			url = sb.substring(0, sb.length() - 1);
		}
		return url;
	}

	private static HashMap<String, String> addDefaultMap(HashMap<String, String> map) {
		// Puts these entries into the caller's own map and returns it, so that map gains these
		// keys and any same-named values are overwritten.
		if (map == null)
			map = new HashMap<String, String>();
		map.put("imsi", AppMobelInfo.PHONE_IMSI);
		map.put("imei", AppMobelInfo.PHONE_IMEI);
		map.put("brand", AppMobelInfo.PHONE_MANUFACTURER);
		map.put("model", AppMobelInfo.PHONE_MODEL);
		map.put("ua", AppMobelInfo.PHONE_UA);
		map.put("size", AppMobelInfo.DENSITY + "");
		map.put("resolution", AppMobelInfo.WIDTH_PIXELS + "*"
				+ AppMobelInfo.HEIGHT_PIXELS);
		map.put("umengchannelId", AppMobelInfo.CHANNEL_ID);
		map.put("channelId", "0");
		map.put("net", NetWorkUtil.getAPNType(App.getInstance()) + "");
		map.put("versionCode", AppMobelInfo.VERSION_CODE + "");
		String clientIdValue = PreferencesUtils.getString(App.getInstance(),
				"clientId", "");
		// clientId is sent only when a non-empty value is stored in preferences.
		if (!TextUtils.isEmpty(clientIdValue))
			map.put("clientId", clientIdValue);
		return map;
	}
}
