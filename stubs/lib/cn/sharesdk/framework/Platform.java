/* Stand-in for ShareSDK's Platform (a sign-in and sharing service that cannot be had). As with the real service, the
 * listener is called from a background thread: share always completes; showUser reports the account the run set
 * with ShareSDK.setAccount, or an error when none is set, as on a phone with no signed-in account. */
package cn.sharesdk.framework;

import java.util.HashMap;

public abstract class Platform {

	public static final int SHARE_TEXT = 1;
	public static final int SHARE_IMAGE = 2;
	public static final int SHARE_WEBPAGE = 4;
	public static final int ACTION_USER_INFOR = 8;
	public static final int ACTION_SHARE = 9;

	private volatile PlatformActionListener listener;

	public abstract String getName();

	/** The signed-in account, or one with no fields when none is. */
	public PlatformDb getDb() {
		PlatformDb account = ShareSDK.getAccount(getName());
		return account != null ? account : new PlatformDb(null, null, null, null);
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Sends nothing and always reports completion, unlike ShareSDK.
	 */
	public void share(ShareParams params) {
		report(new Runnable() {
			@Override
			public void run() {
				PlatformActionListener l = listener;
				if (l != null) {
					l.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
				}
			}
		});
	}

	/** Reports the signed-in user (account null) to the listener. */
	public void showUser(String account) {
		// The account argument is ignored; ShareSDK would look up the named account.
		report(new Runnable() {
			@Override
			public void run() {
				PlatformActionListener l = listener;
				if (l == null) {
					return;
				}
				PlatformDb db = ShareSDK.getAccount(getName());
				if (db == null) {
					l.onError(Platform.this, ACTION_USER_INFOR, new Throwable("No account is signed in to " + getName()));
					return;
				}
				HashMap<String, Object> data = new HashMap<String, Object>();
				data.put("userId", db.getUserId());
				data.put("userName", db.getUserName());
				data.put("userIcon", db.getUserIcon());
				data.put("userGender", db.getUserGender());
				l.onComplete(Platform.this, ACTION_USER_INFOR, data);
			}
		});
	}

	private void report(Runnable r) {
		new Thread(r, "ShareSDK").start();
	}

	/** What a share carries; the platforms' own ShareParams extend it. */
	public static class ShareParams {
		public int shareType;
		public String title;
		public String titleUrl;
		public String text;
		public String imageUrl;
		public String imagePath;
		public String url;
		public String site;
		public String siteUrl;

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}
	}
}
