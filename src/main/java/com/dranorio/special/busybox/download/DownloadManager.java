package com.dranorio.special.busybox.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

/**
 * Keeps the downloads of this run in memory and runs at most three at a time; the others wait in
 * the queue (state WAITING). A run goes STARTED, LOADING, then SUCCESS or FAILURE, or is
 * CANCELLED by stop. Callbacks come on the main thread, except onCancelled, which comes at once on
 * the thread that stops the download. Finished files stay at their target path.
 */
public class DownloadManager {

	/**
	 * Size of the pool, so a fourth download waits in the executor's queue until a thread is free.
	 */
	private static final int MAX_DOWNLOAD_THREAD = 3;
	/** Least time between two progress reports, in ms. */
	private static final long PROGRESS_RATE = 1000;
	/**
	 * Timeouts in ms.
	 */
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	/**
	 * Copy-on-write so stopAllDownload can loop while removeDownload changes the list.
	 */
	private final List<DownloadInfo> downloadInfoList = new CopyOnWriteArrayList<DownloadInfo>();
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Daemon threads do not keep the VM alive.
	 */
	private final ExecutorService mExecutor = Executors.newFixedThreadPool(MAX_DOWNLOAD_THREAD, r -> {
		Thread thread = new Thread(r, "DownloadManager");
		thread.setDaemon(true);
		return thread;
	});

	DownloadManager() {
	}

	/**
	 * Queues a download of url into target. An earlier record of the same url is stopped and
	 * replaced. With autoResume an existing target file is continued with an HTTP Range request;
	 * autoRename is not supported, the file always keeps the target path.
	 *
	 * @param callback may be null; one can be set later through the handler's ManagerCallBack
	 */
	public void addNewDownload(String url, String fileName, String target, boolean autoResume, boolean autoRename,
			RequestCallBack<File> callback) throws DbException {
		// Only one record per url: the old run is cancelled before the new one writes the same
		// target.
		DownloadInfo old = getDownloadInfoByDownloadUrl(url);
		if (old != null) {
			removeDownload(old);
		}
		DownloadInfo downloadInfo = new DownloadInfo(url, fileName, target, autoResume);
		downloadInfoList.add(downloadInfo);
		start(downloadInfo, callback);
	}

	/**
	 * Starts a stopped, failed or finished download again from the length of its file. A download
	 * that is still waiting or running keeps going and reports to the given callback from now on.
	 */
	public void resumeDownload(DownloadInfo downloadInfo, RequestCallBack<File> callback) throws DbException {
		// A live task only gets its callback swapped, so two tasks never write the same file.
		if (isActive(downloadInfo)) {
			((ManagerCallBack) downloadInfo.handler.getRequestCallBack()).setBaseCallBack(callback);
		} else {
			start(downloadInfo, callback);
		}
	}

	public void stopDownload(DownloadInfo downloadInfo) throws DbException {
		if (isActive(downloadInfo)) {
			downloadInfo.handler.cancel();
		}
	}

	public void stopAllDownload() throws DbException {
		for (DownloadInfo downloadInfo : downloadInfoList) {
			stopDownload(downloadInfo);
		}
	}

	/**
	 * Stops the download and forgets it; its file is left where it is.
	 */
	public void removeDownload(DownloadInfo downloadInfo) throws DbException {
		stopDownload(downloadInfo);
		// Stopped first, so the cancelled run drops its pending events.
		downloadInfoList.remove(downloadInfo);
	}

	public DownloadInfo getDownloadInfoByDownloadUrl(String url) {
		for (DownloadInfo downloadInfo : downloadInfoList) {
			if (downloadInfo.downloadUrl.equals(url)) {
				return downloadInfo;
			}
		}
		return null;
	}

	private static boolean isActive(DownloadInfo downloadInfo) {
		// handler is set by start, so every listed record has one.
		switch (downloadInfo.getState()) {
		case WAITING:
		case STARTED:
		case LOADING:
			return true;
		default:
			return false;
		}
	}

	private void start(DownloadInfo downloadInfo, RequestCallBack<File> callback) {
		DownloadTask task = new DownloadTask(downloadInfo, new ManagerCallBack(downloadInfo, callback));
		// Set before execute, so stop and isActive see this task even before a pool thread picks
		// it up.
		downloadInfo.handler = task;
		mExecutor.execute(task);
	}

	/**
	 * Keeps the DownloadInfo's progress up to date and passes every event on to the base callback,
	 * if one is set.
	 */
	public static class ManagerCallBack extends RequestCallBack<File> {

		private final DownloadInfo downloadInfo;
		private RequestCallBack<File> baseCallBack;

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
			if (baseCallBack != null) {
				baseCallBack.onStart();
			}
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			// Kept here so the record shows progress even while no base callback is set.
			downloadInfo.fileLength = total;
			downloadInfo.progress = current;
			if (baseCallBack != null) {
				baseCallBack.onLoading(total, current, isUploading);
			}
		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			if (baseCallBack != null) {
				baseCallBack.onSuccess(responseInfo);
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			if (baseCallBack != null) {
				baseCallBack.onFailure(error, msg);
			}
		}

		@Override
		public void onCancelled() {
			if (baseCallBack != null) {
				baseCallBack.onCancelled();
			}
		}
	}

	/**
	 * One run of a download on a pool thread. Every event is posted to the main thread, where the
	 * state changes with it, and is dropped there once the run is cancelled.
	 */
	private class DownloadTask extends HttpHandler<File> implements Runnable {

		private final DownloadInfo downloadInfo;

		DownloadTask(DownloadInfo downloadInfo, ManagerCallBack callBack) {
			super(callBack);
			this.downloadInfo = downloadInfo;
		}

		@Override
		public void run() {
			// Cancelled while queued: the run ends without any event.
			if (isCancelled()) {
				return;
			}
			post(State.STARTED, () -> getRequestCallBack().onStart());
			final File file = new File(downloadInfo.fileSavePath);
			HttpURLConnection conn = null;
			try {
				File parent = file.getParentFile();
				// When mkdirs fails, opening the output stream throws and the run ends as FAILURE.
				if (parent != null && !parent.exists()) {
					parent.mkdirs();
				}
				// e.g. a 4000-byte file left from an earlier run asks for "bytes=4000-".
				long start = downloadInfo.autoResume && file.exists() ? file.length() : 0;
				conn = (HttpURLConnection) new URL(downloadInfo.downloadUrl).openConnection();
				conn.setConnectTimeout(CONNECT_TIMEOUT);
				conn.setReadTimeout(READ_TIMEOUT);
				if (start > 0) {
					conn.setRequestProperty("Range", "bytes=" + start + "-");
				}
				int code = conn.getResponseCode();
				// 416 to a Range request means the server has no bytes past start.
				if (code == 416 && start > 0) {
					// Nothing left to fetch: the file is already whole.
					finish(file, start);
					return;
				}
				// A failed status leaves the file as it is.
				if (code >= 300) {
					fail(new HttpException("HTTP " + code + " " + conn.getResponseMessage()), conn.getResponseMessage());
					return;
				}
				// Only a 206 reply continues the file; a 200 reply sends it whole again.
				boolean append = code == 206;
				// The file is written over from byte 0, and the progress counts from 0.
				if (!append) {
					start = 0;
				}
				int contentLength = conn.getContentLength();
				// e.g. start 4000 and Content-Length 6000 give total 10000; -1 when the length is
				// unknown, and then progress is only reported by finish.
				long total = contentLength < 0 ? -1 : start + contentLength;
				long current = start;
				// 0 makes the first chunk report at once.
				long lastReport = 0;
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(file, append);
				try {
					byte[] buffer = new byte[8192];
					int len;
					while ((len = in.read(buffer)) != -1) {
						// A cancelled run stops between chunks; the part already written stays in
						// the file and no event is sent.
						if (isCancelled()) {
							return;
						}
						out.write(buffer, 0, len);
						current += len;
						long now = System.currentTimeMillis();
						// At most one report per PROGRESS_RATE; the last bytes are reported by
						// finish.
						if (total > 0 && now - lastReport >= PROGRESS_RATE) {
							lastReport = now;
							postLoading(total, current);
						}
					}
				} finally {
					out.close();
					in.close();
				}
				// A cancel during the last read still ends without SUCCESS.
				if (!isCancelled()) {
					finish(file, current);
				}
			} catch (IOException e) {
				// Covers timeouts, a bad url and a file that cannot be opened.
				fail(new HttpException(e), e.getMessage());
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}

		private void finish(final File file, long length) {
			// An empty file gets no progress report, only SUCCESS.
			if (length > 0) {
				postLoading(length, length);
			}
			post(State.SUCCESS, () -> getRequestCallBack().onSuccess(new ResponseInfo<File>(file)));
		}

		private void fail(final HttpException error, final String msg) {
			post(State.FAILURE, () -> getRequestCallBack().onFailure(error, msg));
		}

		private void postLoading(final long total, final long current) {
			post(State.LOADING, () -> getRequestCallBack().onLoading(total, current, false));
		}

		private void post(final State state, final Runnable event) {
			mMainHandler.post(() -> {
				// Checked on the main thread, so events queued before a cancel are dropped too.
				if (isCancelled()) {
					return;
				}
				setState(state);
				event.run();
			});
		}
	}
}
