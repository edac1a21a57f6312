/*
 * Holds the mutable state of one download: the request settings, bytes done and total, the current
 * HttpHandler state, and the handler that runs it. DownloadManager's callback writes progress,
 * length and state, so these fields reflect the last callback received. State starts as WAITING,
 * which DownloadManager already counts as loading before any callback arrives.
 */
package com.tb.fuliba.update;

import com.lidroid.xutils.http.HttpHandler;

import java.io.File;

/**
 * 一个下载任务的信息
 */
public class DownloadInfo {
	private String downloadUrl;
	private String fileSavePath;
	private boolean autoResume;
	private boolean autoRename;
	// 已下载字节数
	private long progress;
	// 文件总长度
	private long fileLength;
	private HttpHandler.State state = HttpHandler.State.WAITING;
	/**
	 * Null until DownloadManager.start sets it, and replaced each time the download is started
	 * again.
	 */
	private HttpHandler<File> handler;

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getFileSavePath() {
		return fileSavePath;
	}

	public void setFileSavePath(String fileSavePath) {
		this.fileSavePath = fileSavePath;
	}

	public boolean isAutoResume() {
		return autoResume;
	}

	public void setAutoResume(boolean autoResume) {
		this.autoResume = autoResume;
	}

	public boolean isAutoRename() {
		return autoRename;
	}

	public void setAutoRename(boolean autoRename) {
		this.autoRename = autoRename;
	}

	public long getProgress() {
		return progress;
	}

	public void setProgress(long progress) {
		this.progress = progress;
	}

	public long getFileLength() {
		return fileLength;
	}

	public void setFileLength(long fileLength) {
		this.fileLength = fileLength;
	}

	public HttpHandler.State getState() {
		return state;
	}

	public void setState(HttpHandler.State state) {
		this.state = state;
	}

	public HttpHandler<File> getHandler() {
		return handler;
	}

	public void setHandler(HttpHandler<File> handler) {
		this.handler = handler;
	}
}
