/* Stand-in for xUtils 2's HttpUtils (xUtils 2 is not served by any registry): sends requests and downloads files
 * over HttpURLConnection on background threads (see HttpHandler), and answers a GET for a String that this
 * HttpUtils repeats within its cache expiry from memory, without a request. */
package com.lidroid.xutils;

import android.os.SystemClock;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HttpUtils {

	/** xUtils' default cache expiry: 60 s. */
	private static final long DEFAULT_EXPIRY = 60 * 1000;

	/**
	 * Unbounded in this stub, whereas xUtils runs at most three requests at a time by default.
	 */
	private static final Executor EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "HttpUtils");
			thread.setDaemon(true);
			return thread;
		}
	});

	/** GET url to its body and the time it came (SystemClock.elapsedRealtime). */
	private final Map<String, Object[]> cache = Collections.synchronizedMap(new HashMap<String, Object[]>());
	private volatile long expiry = DEFAULT_EXPIRY;

	/** How long, in ms, a GET sent from now on may be answered from the cache; 0 never. */
	public HttpUtils configCurrentHttpCacheExpiry(long expiry) {
		this.expiry = expiry;
		return this;
	}

	public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
		return send(method, url, null, callBack);
	}

	public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestParams params,
			RequestCallBack<T> callBack) {
		return start(new Task<T>(method, url, params, null, false, callBack, expiry));
	}

	/**
	 * Downloads url into the file target, resuming a partial one when autoResume is set. autoRename (naming
	 * the file as the server suggests) is not done: every caller passes false.
	 */
	public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename,
			RequestCallBack<File> callBack) {
		return start(new Task<File>(HttpRequest.HttpMethod.GET, url, null, new File(target), autoResume, callBack, 0));
	}

	private <T> HttpHandler<T> start(Task<T> task) {
		EXECUTOR.execute(task);
		return task;
	}

	/** A request with the expiry it was sent with, run by the executor. */
	private class Task<T> extends HttpHandler<T> implements Runnable {
		private final long expiry;

		Task(HttpRequest.HttpMethod method, String url, RequestParams params, File target, boolean autoResume,
				RequestCallBack<T> callBack, long expiry) {
			super(method, url, params, target, autoResume, callBack);
			this.expiry = expiry;
		}

		@Override
		public void run() {
			execute();
		}

		@Override
		protected String cached(String url) {
			Object[] entry = cache.get(url);
			if (entry != null && SystemClock.elapsedRealtime() - (Long) entry[1] < expiry) {
				return (String) entry[0];
			}
			return null;
		}

		@Override
		protected void keep(String url, String body) {
			if (expiry > 0) {
				cache.put(url, new Object[] { body, SystemClock.elapsedRealtime() });
			}
		}
	}
}
