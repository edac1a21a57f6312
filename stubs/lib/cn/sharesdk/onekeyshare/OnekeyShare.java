/* Stand-in for ShareSDK's OnekeyShare (a sign-in and sharing service that cannot be had): shares the title and text
 * straight through the platform set with setPlatform, with no edit page, and reports to the callback. */
package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

public class OnekeyShare {

	private PlatformActionListener callback;
	private String platform;
	private String title;
	private String text;

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setText(String text) {
		this.text = text;
	}

	/** There is no edit page to skip: the share is always sent directly. */
	public void setSilent(boolean silent) {
	}

	public void show(Context context) {
		Platform.ShareParams params = new Platform.ShareParams();
		params.title = title;
		params.text = text;
		// Shares only to the set platform; OnekeyShare with none offers a list.
		Platform target = ShareSDK.getPlatform(context, platform);
		target.setPlatformActionListener(callback);
		target.share(params);
	}
}
