/*
 * Sets up process-wide services once when the app starts and exposes the instance through the
 * static getInstance, which returns null before onCreate. onCreate registers a notification click
 * handler and starts the share SDK, reporting a failure instead of stopping. It then installs a
 * default crash handler and configures the image loader. Next it copies device, screen and package
 * details into static AppMobelInfo fields, and last it creates the cache directories.
 */
package com.tb.fuliba;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.tb.fuliba.umeng.CustomNotificationHandler;
import com.tb.fuliba.utils.AppMobelInfo;
import com.tb.fuliba.utils.MyCrashHandler;
import com.tb.fuliba.utils.StorageUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

public class App extends Application {
	private static App sInstance;
	private PushAgent mPushAgent;

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first, so code run during the rest of setup can reach the app through
		// getInstance.
		sInstance = this;

		mPushAgent = PushAgent.getInstance(this);
        CustomNotificationHandler notificationClickHandler = new CustomNotificationHandler();
		mPushAgent.setNotificationClickHandler(notificationClickHandler);
		
		try {
            ShareSDK.initSDK(sInstance);
		} catch (Exception e) {
			MobclickAgent.reportError(this, e.toString());
		}
		
		// Replaces the process default handler, so uncaught exceptions on threads without their
		// own handler go to MyCrashHandler.
		Thread.setDefaultUncaughtExceptionHandler(new MyCrashHandler(this));
		
		initImageLoader(sInstance);
		initData();
		initDir();
	}

	public static App getInstance() {
		return sInstance;
	}

	private void initDir() {

		/** 创建文件夹 **/
		StorageUtils.initCacheDir();

	}

	/**
	 * Loader threads run at NORM_PRIORITY minus 2, that is 5 - 2 = 3. LIFO loads the most recently
	 * requested images first, and the weak memory cache lets the garbage collector reclaim
	 * bitmaps.
	 */
	public static void initImageLoader(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(50 * 1024 * 1024) // 50 MiB
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs()
				.memoryCache(new WeakMemoryCache()).build();

		ImageLoader.getInstance().init(config);
	}

	private void initData() {
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		AppMobelInfo.PHONE_IMEI = tm.getDeviceId();
		AppMobelInfo.PHONE_IMSI = tm.getSubscriberId();
		// A null or empty IMSI becomes "", so PHONE_IMSI is never null after this; IMEI is stored
		// as returned.
		if (TextUtils.isEmpty(AppMobelInfo.PHONE_IMSI)) {
			AppMobelInfo.PHONE_IMSI = "";
		}
		AppMobelInfo.PHONE_MANUFACTURER = Build.MANUFACTURER;
		AppMobelInfo.PHONE_MODEL = Build.MODEL;
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(dm);
		AppMobelInfo.WIDTH_PIXELS = dm.widthPixels;
		AppMobelInfo.HEIGHT_PIXELS = dm.heightPixels;
		// Density is the scale factor from dp to pixels, so 2.0 means 1 dp is 2 pixels.
		AppMobelInfo.DENSITY = this.getResources().getDisplayMetrics().density;
		ApplicationInfo ai = null;
		try {
			// A failure in this block is only logged, and fields not yet set by then keep their
			// earlier values.
			AppMobelInfo.PHONE_UA = System.getProperty("http.agent");
			ai = this.getPackageManager().getApplicationInfo(
					this.getApplicationContext().getPackageName(),
					PackageManager.GET_META_DATA);
			AppMobelInfo.VERSION_CODE = this.getPackageManager()
					.getPackageInfo(this.getPackageName(), 0).versionCode;
			AppMobelInfo.VERSION_NAME = this.getPackageManager()
					.getPackageInfo(this.getPackageName(), 0).versionName;

		} catch (Exception e) {

			e.printStackTrace();
		}
		// The channel id comes from the manifest meta-data key UMENG_CHANNEL; without meta-data, a
		// short toast is shown and CHANNEL_ID is left unset.
		if (ai.metaData != null) {
			AppMobelInfo.CHANNEL_ID = ai.metaData.getString("UMENG_CHANNEL");
		} else {
			Toast.makeText(this.getApplicationContext(),
					"not find metaData in androidMainifest ",
					Toast.LENGTH_SHORT).show();
		}
	}

}
