/* Stand-in for ShareSDK (a sign-in and sharing service that cannot be had): hands out the platforms by name.
 * It holds no accounts of its own: the run (a test or the start) signs one in per platform with setAccount. */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ShareSDK {

	private static final Map<String, PlatformDb> ACCOUNTS = new ConcurrentHashMap<String, PlatformDb>();

	/**
	 * Does nothing in this stub; ShareSDK's initSDK sets the SDK up.
	 */
	public static void initSDK(Context context) {
	}

	/** The platform of that NAME, or null for an unknown name. */
	public static Platform getPlatform(Context context, String name) {
		if (SinaWeibo.NAME.equals(name)) {
			return new SinaWeibo();
		} else if (QQ.NAME.equals(name)) {
			return new QQ();
		} else if (QZone.NAME.equals(name)) {
			return new QZone();
		} else if (Wechat.NAME.equals(name)) {
			return new Wechat();
		} else if (WechatMoments.NAME.equals(name)) {
			return new WechatMoments();
		}
		return null;
	}

	/** Stand-in only: the account signed in to the platform of that name; null signs it out. */
	public static void setAccount(String platformName, PlatformDb account) {
		if (account == null) {
			ACCOUNTS.remove(platformName);
		} else {
			ACCOUNTS.put(platformName, account);
		}
	}

	static PlatformDb getAccount(String platformName) {
		return ACCOUNTS.get(platformName);
	}
}
