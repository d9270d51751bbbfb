/*
 * Tests DownloadManager against a local HttpServer that serves 100000 seeded random bytes. The
 * first response pauses after 40000 bytes until a semaphore is released, so a download can be
 * stopped midway and then resumed with a Range request into the same file. Callback events are
 * added to one shared string and compared as a whole. The main looper is idled by hand, so queued
 * callbacks arrive only when the test chooses. A second test checks that a record is found by its
 * exact URL until it is removed.
 */
package com.dranorio.special.busybox.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler.State;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.Semaphore;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

	/**
	 * SIZE is the whole body and HALF is where the first response pauses, so the resumed request
	 * must start at byte 40000.
	 */
	private static final int SIZE = 100000;
	private static final int HALF = 40000;

	private final DownloadManager manager = new DownloadManager();
	private final byte[] data = new byte[SIZE];
	/**
	 * Starts with no permits: the server thread blocks on it after sending HALF bytes, until the
	 * test releases it.
	 */
	private final Semaphore stopped = new Semaphore(0);
	/**
	 * Holds the Range header of the latest request; it is written on the server thread and read by
	 * the test, hence volatile.
	 */
	private volatile String range;
	private final StringBuilder events = new StringBuilder();

	@Test
	public void stoppedDownloadResumesByRangeIntoTheSameFile() throws Exception {
		// A fixed seed gives the same body on every run; the saved file is compared against it at
		// the end.
		new Random(1).nextBytes(data);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/a.mp4", exchange -> {
			range = exchange.getRequestHeaders().getFirst("Range");
			// Strips every non-digit, so "bytes=40000-" parses to 40000; with no header the reply
			// is a full 200.
			int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
			// The length is what remains, e.g. 100000 - 40000 = 60000 for the resume, sent with
			// 206.
			exchange.sendResponseHeaders(from == 0 ? 200 : 206, SIZE - from);
			try (OutputStream out = exchange.getResponseBody()) {
				if (from == 0) {
					out.write(data, 0, HALF);
					out.flush();
					stopped.acquireUninterruptibly();
					from = HALF;
				}
				out.write(data, from, SIZE - from);
			}
		});
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/a.mp4";
			File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "download/a.mp4");
			manager.addNewDownload(url, "a.mp4", target.getPath(), true, false, callback("first"));
			DownloadInfo info = manager.getDownloadInfoByDownloadUrl(url);
			// Waits without idling the looper, so the start and loading callbacks stay queued on
			// the main thread.
			await(false, () -> target.length() == HALF);
			// Stopped with its start and progress still queued: they must not reach the callback.
			manager.stopDownload(info);
			// Delivers what is queued; the event string below shows that only first:cancelled
			// reaches the first callback.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(State.CANCELLED, info.getState());
			// Frees the handler thread that the held first response occupies, so the resumed
			// request can be answered.
			stopped.release();
			manager.resumeDownload(info, callback("second"));
			await(true, () -> info.getState() == State.SUCCESS);
			assertEquals("bytes=" + HALF + "-", range);
			assertArrayEquals(data, Files.readAllBytes(target.toPath()));
			assertEquals(SIZE + "/" + SIZE, info.getProgress() + "/" + info.getFileLength());
			// Runs of identical loading events are collapsed to one, because their number varies;
			// the total each reports is the full 100000.
			assertEquals("first:cancelled second:start second:loading/100000 second:success ",
					events.toString().replaceAll("(second:loading/\\d+ )\\1+", "$1"));
		} finally {
			// Released again in case an assertion failed before the first release, so the handler
			// does not stay blocked when the server stops.
			stopped.release();
			server.stop(0);
		}
	}

	@Test
	public void recordIsFoundByUrlUntilRemoved() throws Exception {
		String url = "http://127.0.0.1:9/b.mp3";
		// Only the record is checked here, not the transfer, so no callback is passed.
		manager.addNewDownload(url, "b.mp3", RuntimeEnvironment.getApplication().getCacheDir() + "/b.mp3", true, false, null);
		DownloadInfo info = manager.getDownloadInfoByDownloadUrl(url);
		assertEquals("b.mp3", info.getFileName());
		// Lookup needs the exact URL; a longer one finds nothing.
		assertNull(manager.getDownloadInfoByDownloadUrl(url + "x"));
		manager.removeDownload(info);
		// Removing also cancels the download before the record is dropped.
		assertEquals(State.CANCELLED, info.getState());
		assertNull(manager.getDownloadInfoByDownloadUrl(url));
	}

	private RequestCallBack<File> callback(final String name) {
		return new RequestCallBack<File>() {
			public void onStart() { events.append(name + ":start "); }
			public void onLoading(long total, long current, boolean isUploading) { events.append(name + ":loading/" + total + " "); }
			public void onCancelled() { events.append(name + ":cancelled "); }
			public void onSuccess(ResponseInfo<File> info) { events.append(name + ":success "); }
			public void onFailure(HttpException error, String msg) { events.append(name + ":failure "); }
		};
	}

	private static void await(boolean idle, BooleanSupplier condition) throws InterruptedException {
		// Polls every 10 ms for up to 20 seconds and fails with "timed out" after that; when idle
		// is true it also runs the main looper each round, so callbacks posted there are
		// delivered.
		for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean(); Thread.sleep(10)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			if (idle) {
				shadowOf(Looper.getMainLooper()).idle();
			}
		}
	}
}
