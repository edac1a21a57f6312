/* Stand-in for ShareSDK's PlatformActionListener (a sign-in and sharing service that cannot be had): called from a background thread. */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {

	void onComplete(Platform platform, int action, HashMap<String, Object> data);

	void onError(Platform platform, int action, Throwable throwable);

	void onCancel(Platform platform, int action);
}
