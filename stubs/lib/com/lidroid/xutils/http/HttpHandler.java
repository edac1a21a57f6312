/* Stand-in for xUtils 2's HttpHandler (xUtils 2 is not served by any registry): one request over HttpURLConnection,
 * run on a worker thread by HttpUtils. Every callback is posted to the main looper and goes to the callback that is
 * set on the handler when it is delivered; nothing but onCancelled is delivered after cancel(). */
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class HttpHandler<T> {

	public enum State {
		WAITING(0), STARTED(1), LOADING(2), FAILURE(3), CANCELLED(4), SUCCESS(5);

		private final int value;

		State(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}
	}

	private static final int TIMEOUT = 15 * 1000;
	/** Least time between two onLoading reports, in ms; the first and the last are always reported. */
	private static final long LOADING_RATE = 200;
	private static final String BOUNDARY = "----HttpUtilsStandInBoundary";

	private final Handler main = new Handler(Looper.getMainLooper());
	private final HttpMethod method;
	private final String url;
	private final RequestParams params;
	private final File target;
	private final boolean autoResume;
	private volatile RequestCallBack<T> callBack;
	private volatile State state = State.WAITING;

	// Progress of the body being sent or received (worker thread only).
	private long progress;
	private long reported;
	private long reportedAt;

	/**
	 * A request for a String (target null) or a download into target, appending to a partial
	 * target when autoResume is set and the server answers the range.
	 */
	protected HttpHandler(HttpMethod method, String url, RequestParams params, File target, boolean autoResume,
			RequestCallBack<T> callBack) {
		this.method = method;
		this.url = url;
		this.params = params;
		this.target = target;
		this.autoResume = autoResume;
		this.callBack = callBack;
	}

	public RequestCallBack<T> getRequestCallBack() {
		return callBack;
	}

	public void setRequestCallBack(RequestCallBack<T> callBack) {
		this.callBack = callBack;
	}

	public State getState() {
		return state;
	}

	/** Stops the request, unless it has already ended, and reports onCancelled. */
	public void cancel() {
		if (move(State.CANCELLED)) {
			main.post(new Runnable() {
				@Override
				public void run() {
					RequestCallBack<T> cb = callBack;
					if (cb != null) {
						cb.onCancelled();
					}
				}
			});
		}
	}

	/** A String kept for this GET url, or null to ask the server. */
	protected String cached(String url) {
		return null;
	}

	/** Called with the body of each successful GET for a String. */
	protected void keep(String url, String body) {
	}

	/** Runs the request on the calling (worker) thread. */
	@SuppressWarnings("unchecked")
	protected void execute() {
		if (!move(State.STARTED)) {
			return;
		}
		post(new Event() {
			@Override
			void to(RequestCallBack<T> cb) {
				cb.onStart();
			}
		});
		if (target == null && method == HttpMethod.GET) {
			String body = cached(url);
			if (body != null) {
				succeed((T) body);
				return;
			}
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod(method.name());
			if (params != null) {
				for (String[] header : params.headers) {
					conn.addRequestProperty(header[0], header[1]);
				}
			}
			long start = 0;
			if (target != null && autoResume && target.isFile() && target.length() > 0) {
				start = target.length();
				conn.setRequestProperty("Range", "bytes=" + start + "-");
			}
			if (method == HttpMethod.POST && params != null && !params.body.isEmpty()) {
				if (!sendBody(conn)) {
					return;
				}
			}
			int code = conn.getResponseCode();
			if (code < 200 || code > 299) {
				String msg = conn.getResponseMessage();
				fail(new HttpException(code, msg), msg);
				return;
			}
			long length = conn.getContentLengthLong();
			InputStream in = conn.getInputStream();
			try {
				if (target == null) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					begin(0);
					if (!copy(in, out, length, false)) {
						return;
					}
					loaded(length, false);
					String body = new String(out.toByteArray(), StandardCharsets.UTF_8);
					if (method == HttpMethod.GET) {
						keep(url, body);
					}
					succeed((T) body);
				} else {
					// 206 continues the partial file; any other 2xx sends the whole file again.
					if (code != 206) {
						start = 0;
					}
					File dir = target.getParentFile();
					if (dir != null) {
						dir.mkdirs();
					}
					long total = length < 0 ? -1 : start + length;
					OutputStream out = new FileOutputStream(target, start > 0);
					try {
						begin(start);
						if (!copy(in, out, total, false)) {
							return;
						}
						loaded(total, false);
					} finally {
						out.close();
					}
					succeed((T) target);
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			fail(new HttpException(e), e.getMessage());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** Writes the body parameters: form-urlencoded, or multipart/form-data when any is a file; false once cancelled. */
	private boolean sendBody(HttpURLConnection conn) throws IOException {
		boolean multipart = false;
		for (Object[] param : params.body) {
			multipart |= param[1] instanceof File;
		}
		// Parts are byte arrays or files, sent one after the other.
		List<Object> parts = new ArrayList<Object>();
		long length = 0;
		if (multipart) {
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			for (Object[] param : params.body) {
				String head = "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + param[0] + "\"";
				if (param[1] instanceof File) {
					File file = (File) param[1];
					head += "; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream";
					parts.add((head + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
					parts.add(file);
				} else {
					parts.add((head + "\r\n\r\n" + param[1]).getBytes(StandardCharsets.UTF_8));
				}
				parts.add("\r\n".getBytes(StandardCharsets.UTF_8));
			}
			parts.add(("--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.UTF_8));
		} else {
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			StringBuilder form = new StringBuilder();
			for (Object[] param : params.body) {
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode((String) param[0], "UTF-8")).append('=')
						.append(URLEncoder.encode((String) param[1], "UTF-8"));
			}
			parts.add(form.toString().getBytes(StandardCharsets.UTF_8));
		}
		for (Object part : parts) {
			length += part instanceof File ? ((File) part).length() : ((byte[]) part).length;
		}
		conn.setDoOutput(true);
		conn.setFixedLengthStreamingMode(length);
		OutputStream out = conn.getOutputStream();
		try {
			begin(0);
			for (Object part : parts) {
				InputStream in = part instanceof File ? new FileInputStream((File) part)
						: new ByteArrayInputStream((byte[]) part);
				try {
					if (!copy(in, out, length, true)) {
						return false;
					}
				} finally {
					in.close();
				}
			}
			loaded(length, true);
		} finally {
			out.close();
		}
		return true;
	}

	/** Starts counting the progress of a body from done bytes. */
	private void begin(long done) {
		progress = done;
		reported = -1;
		reportedAt = -1;
	}

	/** Copies in to out, reporting onLoading now and then; false once cancelled. */
	private boolean copy(InputStream in, OutputStream out, long total, boolean uploading) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			if (state == State.CANCELLED) {
				return false;
			}
			out.write(buffer, 0, n);
			progress += n;
			long now = SystemClock.elapsedRealtime();
			if (reportedAt < 0 || now - reportedAt >= LOADING_RATE) {
				reportedAt = now;
				loading(total, progress, uploading);
			}
		}
		return state != State.CANCELLED;
	}

	/** Reports the end of a body, unless that was the last report or there was nothing. */
	private void loaded(long total, boolean uploading) {
		if (reported != progress && progress > 0) {
			loading(total, progress, uploading);
		}
	}

	private void loading(final long total, final long current, final boolean uploading) {
		reported = current;
		if (move(State.LOADING)) {
			post(new Event() {
				@Override
				void to(RequestCallBack<T> cb) {
					cb.onLoading(total, current, uploading);
				}
			});
		}
	}

	private void succeed(T result) {
		final ResponseInfo<T> info = new ResponseInfo<T>(result);
		if (move(State.SUCCESS)) {
			post(new Event() {
				@Override
				void to(RequestCallBack<T> cb) {
					cb.onSuccess(info);
				}
			});
		}
	}

	private void fail(final HttpException error, final String msg) {
		if (move(State.FAILURE)) {
			post(new Event() {
				@Override
				void to(RequestCallBack<T> cb) {
					cb.onFailure(error, msg);
				}
			});
		}
	}

	/** Moves to next unless the request has already ended. */
	private synchronized boolean move(State next) {
		if (state == State.SUCCESS || state == State.FAILURE || state == State.CANCELLED) {
			return false;
		}
		state = next;
		return true;
	}

	/** Delivers e on the main thread to the callback set at that time, unless cancelled by then. */
	private void post(final Event e) {
		main.post(new Runnable() {
			@Override
			public void run() {
				RequestCallBack<T> cb = callBack;
				if (cb != null && state != State.CANCELLED) {
					e.to(cb);
				}
			}
		});
	}

	private abstract class Event {
		abstract void to(RequestCallBack<T> cb);
	}
}
