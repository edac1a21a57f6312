/*
 * Tracks downloads by URL in a map and runs each one through HttpUtils.download. Every request
 * gets a ManagerCallBack that first updates the DownloadInfo's state, length and progress, then
 * forwards to the caller's callback, which can be swapped while the download runs. Instances come
 * from DownloadService, because the constructor is package-private.
 */
package com.tb.fuliba.update;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.HashMap;

/**
 * 下载管理：按链接保存每个下载的状态、进度和文件长度，可断点续传
 */
public class DownloadManager {
	// 链接 -> 下载信息
	private HashMap<String, DownloadInfo> downloadInfoMap = new HashMap<String, DownloadInfo>();
	/**
	 * A single HttpUtils instance serves every download started by this manager.
	 */
	private HttpUtils http = new HttpUtils();

	DownloadManager() {
	}

	/**
	 * 没有该链接的下载时返回null
	 */
	public DownloadInfo getDownloadInfoByUrl(String url) {
		return downloadInfoMap.get(url);
	}

	/**
	 * 新建并开始一个下载
	 */
	public void addNewDownload(String url, String fileName, String target,
			boolean autoResume, boolean autoRename,
			RequestCallBack<File> callback) throws DbException {
		DownloadInfo downloadInfo = new DownloadInfo();
		downloadInfo.setDownloadUrl(url);
		downloadInfo.setFileSavePath(target);
		downloadInfo.setAutoResume(autoResume);
		downloadInfo.setAutoRename(autoRename);
		start(downloadInfo, callback);
		// The info is stored under its URL, so adding a URL that is already in the map replaces
		// the earlier entry.
		downloadInfoMap.put(url, downloadInfo);
	}

	/**
	 * 继续下载（断点续传），callback作为新的回调；还在下载中的只换回调
	 */
	public void resumeDownload(DownloadInfo downloadInfo,
			RequestCallBack<File> callback) throws DbException {
		HttpHandler<File> handler = downloadInfo.getHandler();
		// isLoading reads the recorded state, so a download whose last callback was onStart or
		// onLoading counts as running.
		if (handler != null && isLoading(downloadInfo)) {
			RequestCallBack<File> callBack = handler.getRequestCallBack();
			// Only a ManagerCallBack can be re-pointed; for any other callback type, the download
			// is started again.
			if (callBack instanceof ManagerCallBack) {
				((ManagerCallBack) callBack).setBaseCallBack(callback);
				return;
			}
		}
		// A new handler is created, and the same autoResume flag is passed again, so the library
		// can continue from the partial file.
		start(downloadInfo, callback);
	}

	/**
	 * 停止下载，已下载的部分保留
	 */
	public void stopDownload(DownloadInfo downloadInfo) throws DbException {
		HttpHandler<File> handler = downloadInfo.getHandler();
		// Only waiting, started or loading downloads are cancelled; finished, failed or cancelled
		// ones are left as they are.
		if (handler != null && isLoading(downloadInfo)) {
			handler.cancel();
			// The state is set to CANCELLED right away, without waiting for onCancelled, so
			// isLoading turns false immediately.
			downloadInfo.setState(HttpHandler.State.CANCELLED);
		}
	}

	/**
	 * 停止并删除下载记录
	 */
	public void removeDownload(DownloadInfo downloadInfo) throws DbException {
		// Stopping before removal cancels a running transfer instead of leaving it running with no
		// map entry to reach it.
		stopDownload(downloadInfo);
		downloadInfoMap.remove(downloadInfo.getDownloadUrl());
	}

	private void start(DownloadInfo downloadInfo, RequestCallBack<File> callback) {
		// download returns a handler at once; the wrapping ManagerCallBack is what keeps the
		// DownloadInfo current from then on.
		HttpHandler<File> handler = http.download(
				downloadInfo.getDownloadUrl(),
				downloadInfo.getFileSavePath(),
				downloadInfo.isAutoResume(),
				downloadInfo.isAutoRename(),
				new ManagerCallBack(downloadInfo, callback));
		downloadInfo.setHandler(handler);
		// Copying the handler's initial state makes isLoading correct before the first callback
		// arrives.
		downloadInfo.setState(handler.getState());
	}

	// 等待、开始或下载中
	private boolean isLoading(DownloadInfo downloadInfo) {
		HttpHandler.State state = downloadInfo.getState();
		return state == HttpHandler.State.WAITING
				|| state == HttpHandler.State.STARTED
				|| state == HttpHandler.State.LOADING;
	}

	/**
	 * 交给下载的回调：更新下载信息，再转给外部设置的回调
	 */
	public class ManagerCallBack extends RequestCallBack<File> {
		private DownloadInfo downloadInfo;
		private RequestCallBack<File> baseCallBack;

		/**
		 * Private, so only DownloadManager.start creates these.
		 */
		private ManagerCallBack(DownloadInfo downloadInfo, RequestCallBack<File> baseCallBack) {
			this.downloadInfo = downloadInfo;
			this.baseCallBack = baseCallBack;
		}

		public RequestCallBack<File> getBaseCallBack() {
			return baseCallBack;
		}

		public void setBaseCallBack(RequestCallBack<File> baseCallBack) {
			this.baseCallBack = baseCallBack;
		}

		@Override
		public void onStart() {
			// Each callback writes the state first and forwards second, so a caller's callback
			// that reads the DownloadInfo sees the new state.
			downloadInfo.setState(HttpHandler.State.STARTED);
			if (baseCallBack != null) {
				baseCallBack.onStart();
			}
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			downloadInfo.setState(HttpHandler.State.LOADING);
			// Values are stored as reported; for example, onLoading(2048, 512) leaves length 2048
			// and progress 512.
			downloadInfo.setFileLength(total);
			downloadInfo.setProgress(current);
			if (baseCallBack != null) {
				baseCallBack.onLoading(total, current, isUploading);
			}
		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			downloadInfo.setState(HttpHandler.State.SUCCESS);
			// 下载完成，进度等于文件长度
			if (responseInfo.result != null) {
				downloadInfo.setFileLength(responseInfo.result.length());
				downloadInfo.setProgress(responseInfo.result.length());
			}
			if (baseCallBack != null) {
				baseCallBack.onSuccess(responseInfo);
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			downloadInfo.setState(HttpHandler.State.FAILURE);
			// Every forward is guarded, so a null callback only records state.
			if (baseCallBack != null) {
				baseCallBack.onFailure(error, msg);
			}
		}

		@Override
		public void onCancelled() {
			downloadInfo.setState(HttpHandler.State.CANCELLED);
			if (baseCallBack != null) {
				baseCallBack.onCancelled();
			}
		}
	}
}
