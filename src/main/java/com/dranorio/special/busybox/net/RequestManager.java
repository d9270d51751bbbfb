/*
 * Runs GET or POST requests through HttpURLConnection on a cached pool of daemon threads and posts
 * each outcome to the listener on the main thread. requestData copies the request's fields,
 * execute performs the exchange, and readText decodes the body as UTF-8. A status of 300 or more
 * becomes an HttpStatusException, whose server error text reaches onFailure as the content. The
 * single instance is created lazily under a lock.
 */
package com.dranorio.special.busybox.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Runs the app's JSON requests off the main thread and reports each result on the main thread.
 */
public class RequestManager {

	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	private static RequestManager instance;

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	/**
	 * A cached pool gives each request an idle or new thread, so requests never queue behind each
	 * other; daemon threads do not keep the JVM from exiting.
	 */
	private final ExecutorService mExecutor = Executors.newCachedThreadPool(r -> {
		Thread thread = new Thread(r, "RequestManager");
		thread.setDaemon(true);
		return thread;
	});

	public static class Request {
		public String url;
		/** JSON text sent as the body of a POST */
		public String body;
		/** 1 GET, 2 POST */
		public int reqMethod;
	}

	public interface DataLoadListener {
		/**
		 * @param tag the tag given to requestData
		 */
		void onSuccess(int tag, String content);

		void onFailure(Throwable error, String content);
	}

	private RequestManager() {
	}

	public static synchronized RequestManager getInstance(Context context) {
		if (instance == null) {
			instance = new RequestManager();
		}
		return instance;
	}

	/**
	 * The request's fields are read at once, so the caller may reuse the Request object.
	 */
	public void requestData(Request request, final DataLoadListener listener, final int tag) {
		final String url = request.url;
		final String body = request.body;
		// Any reqMethod other than 2 is sent as a GET, including 0 from a field that was never
		// set.
		final boolean post = request.reqMethod == 2;
		mExecutor.execute(() -> {
			try {
				final String content = execute(url, post, body);
				mMainHandler.post(() -> listener.onSuccess(tag, content));
			} catch (final Exception e) {
				// For a status error, the listener's content is the server's error body, which may
				// be empty; otherwise it is the exception message, which may be null.
				final String msg = e instanceof HttpStatusException ? ((HttpStatusException) e).body : e.getMessage();
				mMainHandler.post(() -> listener.onFailure(e, msg));
			}
		});
	}

	private static String execute(String url, boolean post, String body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			if (post) {
				// A null body is sent as an empty POST. The encoded byte count fixes
				// Content-Length, so the data must exist before setFixedLengthStreamingMode is
				// called.
				byte[] data = (body == null ? "" : body).getBytes("UTF-8");
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
				conn.setFixedLengthStreamingMode(data.length);
				OutputStream out = conn.getOutputStream();
				try {
					out.write(data);
				} finally {
					out.close();
				}
			}
			int code = conn.getResponseCode();
			if (code >= 300) {
				// getErrorStream may return null when the server sent no error body, and readText
				// turns that into "".
				throw new HttpStatusException(code, conn.getResponseMessage(), readText(conn.getErrorStream()));
			}
			return readText(conn.getInputStream());
		} finally {
			conn.disconnect();
		}
	}

	private static String readText(InputStream in) throws IOException {
		if (in == null) {
			return "";
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	/**
	 * A reply with a status of 300 or more; body is the text the server sent with it.
	 */
	private static class HttpStatusException extends IOException {
		final String body;

		HttpStatusException(int code, String message, String body) {
			super("HTTP " + code + " " + message);
			this.body = body;
		}
	}
}
