/*
 * Creates one DownloadManager on the first call and returns that same instance afterwards;
 * synchronized keeps two threads from each creating one.
 */
package com.tb.fuliba.update;

import android.content.Context;

/**
 * 提供全进程共用的下载管理器
 */
public class DownloadService {
	private static DownloadManager DOWNLOAD_MANAGER;

	public static synchronized DownloadManager getDownloadManager(Context appContext) {
		if (DOWNLOAD_MANAGER == null) {
			DOWNLOAD_MANAGER = new DownloadManager();
		}
		return DOWNLOAD_MANAGER;
	}
}
