/*
 * Runs a third-party sign-in through ShareSDK and reports the outcome on the main thread. login
 * registers this object as the platform's listener and asks for the user's profile. onComplete
 * copies the profile from the platform's stored data into a UserInfo and passes it to
 * LoginInterface, while an error or a cancel only shows a toast.
 */
package com.tb.fuliba.utils;

import android.os.Handler;
import android.os.Looper;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

import com.tb.fuliba.App;
import com.tb.fuliba.bo.UserInfo;
import com.tb.fuliba.inf.LoginInterface;

import java.util.HashMap;

/**
 * 第三方登录（QQ、新浪微博）
 */
public class LoginUtils implements PlatformActionListener {
	private LoginInterface loginInterface;

	// 回调在子线程，切回主线程
	private Handler handler = new Handler(Looper.getMainLooper());

	public LoginUtils(LoginInterface loginInterface) {
		this.loginInterface = loginInterface;
	}

	/**
	 * QQ登录
	 */
	public void loginByqq() {
		login(QQ.NAME);
	}

	/**
	 * 新浪微博登录
	 */
	public void loginBySina() {
		login(SinaWeibo.NAME);
	}

	private void login(String name) {
		Platform platform = ShareSDK.getPlatform(App.getInstance(), name);
		platform.setPlatformActionListener(this);
		// null asks for the current user's own profile.
		platform.showUser(null);
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		final UserInfo info = new UserInfo();
		// The fields are read from platform.getDb rather than from res, so they come from what the
		// platform stored for the signed-in user.
		info.userId = platform.getDb().getUserId();
		info.userName = platform.getDb().getUserName();
		info.userIcon = platform.getDb().getUserIcon();
		info.userGender = platform.getDb().getUserGender();
		// 来源平台
		info.userType = platform.getName();
		// The UserInfo is built on the callback thread and posted, so LoginInterface runs on the
		// UI thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				loginInterface.login(info);
			}
		});
	}

	@Override
	public void onError(Platform platform, int action, Throwable throwable) {
		// The throwable is only logged; the user sees a generic failure toast.
		Log.e("login", "" + throwable);
		handler.post(new Runnable() {
			@Override
			public void run() {
				ToastUtils.ToastShort("登录失败");
			}
		});
	}

	@Override
	public void onCancel(Platform platform, int action) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				ToastUtils.ToastShort("取消登录");
			}
		});
	}
}
