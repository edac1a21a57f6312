/*
 * Downloads an update APK from the UpdateBo passed in the start intent, through the shared
 * DownloadManager. Progress is shown in an ongoing notification. onStartCommand chooses between a
 * fresh download and resuming an earlier one, then attaches a DownloadRequestCallBack and prepares
 * the notification. That callback rewrites the same notification on every progress tick. On
 * success it turns the notification into a tap-to-install entry and opens the system installer.
 * The service and callback share updateNotification, versionBo and totalVal, and the APK path is
 * always StorageUtils.DIR_ROOT plus the file name taken from the URL.
 */
package com.tb.fuliba.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.tb.fuliba.App;
import com.tb.fuliba.HomeActivity;
import com.tb.fuliba.R;
import com.tb.fuliba.bo.UpdateBo;
import com.tb.fuliba.update.DownloadInfo;
import com.tb.fuliba.update.DownloadManager;
import com.tb.fuliba.update.DownloadService;
import com.tb.fuliba.utils.AppUtils;
import com.tb.fuliba.utils.Log;
import com.tb.fuliba.utils.PreferencesUtils;
import com.tb.fuliba.utils.StorageUtils;

import java.io.File;
import java.util.List;

public class UpgradeService extends Service {
	private UpdateBo versionBo; //版本升级信息
	public int fileSize;
	private int UPGRADE_NOTIFICATION = 19172439;
	private NotificationManager updateNotificationManager = null;
	private Notification updateNotification = null;
	private Intent updateIntent = null;
	private PendingIntent updatePendingIntent = null;
	private String totalVal = null;
	//下载apk管理器
	private DownloadManager downloadManager;
	private DownloadInfo downloadInfo;
	private HttpHandler<File> httpHandler;

	@Override
	public void onCreate() {
		super.onCreate();
		updateNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		updateNotification = new Notification();
		// Auto-cancel is the initial state. onStartCommand switches to ongoing during the
		// download, and onSuccess switches back to auto-cancel.
		updateNotification.flags = Notification.FLAG_AUTO_CANCEL;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			Log.e("startsever","server");
			// A null intent makes this throw, and the catch then returns before any download
			// starts.
			versionBo = (UpdateBo) intent.getSerializableExtra("bo");
		} catch (Exception e) {
			return super.onStartCommand(intent, flags, startId);
		}
		// The same path is rebuilt in InstanceApk and onSuccess, so all three must keep using
		// DIR_ROOT plus the URL file name.
		String filePath = StorageUtils.DIR_ROOT + AppUtils.getUrlFileName(versionBo.downUrl);
		//下载Apk
		downloadManager = DownloadService.getDownloadManager(this);
		downloadInfo = downloadManager.getDownloadInfoByUrl(versionBo.downUrl);
		// Starts from scratch unless a recorded length exceeds the progress. Length 5000 with
		// progress 2000 resumes. Length 5000 with progress 5000, or 0 with 0, downloads again.
		if (downloadInfo == null || (downloadInfo != null && !(downloadInfo.getFileLength() > downloadInfo.getProgress()))) {
			File file = new File(filePath);
			if (file.exists()) {
				// Removes any leftover file so the new download does not build on stale bytes.
				file.delete();
			}
			try {
				if (downloadInfo != null) {
					downloadManager.removeDownload(downloadInfo);
				}
				downloadManager.addNewDownload(versionBo.downUrl, "福利空间", filePath, true, false, null);
				downloadInfo = downloadManager.getDownloadInfoByUrl(versionBo.downUrl);
				httpHandler = downloadInfo.getHandler();
				if (httpHandler != null) {
					RequestCallBack<File> callBack = httpHandler.getRequestCallBack();
					if (callBack instanceof DownloadManager.ManagerCallBack) {
						DownloadManager.ManagerCallBack managerCallBack = (DownloadManager.ManagerCallBack) callBack;
						// Attaches this service's callback only when the manager's wrapper has
						// none, so progress still reaches the notification without replacing an
						// existing callback.
						if (managerCallBack.getBaseCallBack() == null) {
							managerCallBack.setBaseCallBack(new DownloadRequestCallBack());
						}
					}
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
		} else {
			try {
				// A partial download resumes with a new callback that drives the same
				// notification.
				downloadManager.resumeDownload(downloadInfo, new DownloadRequestCallBack());
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		updateIntent = new Intent(Intent.ACTION_MAIN);
		updateIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		updateIntent.setClass(this, HomeActivity.class);
		// While downloading, tapping the notification brings the app's home screen forward in a
		// new or reset task.
		updateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		// Ongoing, so the user cannot clear the notification while the download runs.
		updateNotification.flags = Notification.FLAG_ONGOING_EVENT;
		updatePendingIntent = PendingIntent.getActivity(this, 0, updateIntent, 0);
		updateNotification.setLatestEventInfo(App.getInstance(), "", "", updatePendingIntent);
		updateNotification.icon = R.drawable.ic_status_download;
		updateNotification.tickerText = "客户端升级…";
		// 设置通知显示参数
		RemoteViews rv = new RemoteViews(getPackageName(), R.layout.item_upgrate_notification);
		// The bar runs from 0 to 100, matching the percent computed in onLoading.
		rv.setProgressBar(R.id.notificationProgress, 100, 0, false);
		rv.setTextViewText(R.id.notificationProgressVal, "");
		updateNotification.contentView = rv;
		return super.onStartCommand(intent, flags, startId);
	}

	public void InstanceApk(String url) {
		String apkName = AppUtils.getUrlFileName(url);
		File apkFile = new File(StorageUtils.DIR_ROOT + apkName);
		Uri uri = Uri.fromFile(apkFile);
		Intent installIntent = new Intent(Intent.ACTION_VIEW);
		// Starting an activity from a Service context needs FLAG_ACTIVITY_NEW_TASK.
		installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
		startActivity(installIntent);
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	public static boolean isServiceRunning(Context context) {
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service. The loop then matches by this class's
		// fully qualified name.
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);
		if (serviceList == null || serviceList.size() == 0) {
			return false;
		}
		for (int i = 0; i < serviceList.size(); i++) {
			if (serviceList.get(i).service.getClassName().equals(UpgradeService.class.getName())) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}

	private class DownloadRequestCallBack extends RequestCallBack<File> {
		/**
		 * Makes the total size go into the "appSize" preference only once per callback instance.
		 */
		private boolean isSave = false;
		public void onStart() {

		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			if (!isSave) {
				PreferencesUtils.putLong(UpgradeService.this, "appSize", total);
				isSave = true;
			}
			// Integer percent: current 999 of total 1000 gives 99900/1000 = 99. A total of 0 or
			// less shows 0 and avoids dividing by zero.
			int percent = total > 0 ? Math.round((current * 100) / total) : 0;
			String currentVal = AppUtils.size(current);
			// Formatted once and then reused, since the total does not change within a download.
			if (TextUtils.isEmpty(totalVal)) {
				totalVal = AppUtils.size(total);
			}
			Log.e("update",""+current);
			updateNotification.contentView.setTextViewText(R.id.notificationProgressVal, percent + "%(" + currentVal + "/" + totalVal + ")");
			updateNotification.contentView.setProgressBar(R.id.notificationProgress, 100, percent, false);
			// Reusing one notification id updates the same entry instead of stacking new ones.
			updateNotificationManager.notify(UPGRADE_NOTIFICATION, updateNotification);
		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			String apkName = AppUtils.getUrlFileName(versionBo.downUrl);
			File apkFile = new File(StorageUtils.DIR_ROOT + apkName);
			Uri uri = Uri.fromFile(apkFile);
			Intent installIntent = new Intent(Intent.ACTION_VIEW);
			installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
			// Once the download finishes, tapping the notification opens the installer for the
			// downloaded file.
			updatePendingIntent = PendingIntent.getActivity(UpgradeService.this, 0, installIntent, 0);
			updateNotification.icon = R.drawable.logo;
			// Auto-cancel replaces ongoing, so the notification can now be dismissed or cleared by
			// a tap.
			updateNotification.flags = Notification.FLAG_AUTO_CANCEL;
			updateNotification.setLatestEventInfo(UpgradeService.this, "福利吧", "已完成，请点击安装", updatePendingIntent);
			updateNotificationManager.notify(UPGRADE_NOTIFICATION, updateNotification);
			// 下载完成,开始安装apk
			InstanceApk(versionBo.downUrl);
		}

		@Override
		public void onFailure(HttpException error, String msg) {
		}

		@Override
		public void onCancelled() {
		}
	}
}
