package com.dranorio.special.pad.download;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dranorio.special.busybox.download.DownloadInfo;
import com.dranorio.special.busybox.download.DownloadService;
import com.dranorio.special.pad.data.bean.ActiveResource;
import com.lidroid.xutils.http.HttpHandler;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** What the download tests share: a fresh process and device, the served bytes, the two folders. */
final class Downloads {

	private Downloads() {
	}

	/** The bytes the stand-in serves at url. */
	static byte[] served(String url) throws Exception {
		// Expected bytes are read over the same URL the app downloads from.
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	static void write(File file, byte[] bytes) throws Exception {
		// The folders may not exist yet in a fresh run.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), bytes);
	}

	/**
	 * Paths come from ActiveResource itself, so the tests and the app agree on both folders.
	 */
	static File downloading(JSONObject resource) {
		return new File(ActiveResource.createFromJson(resource).getDownloadPath());
	}

	static File downloaded(JSONObject resource) {
		return new File(ActiveResource.createFromJson(resource).getDownloadedPath());
	}

	/** Runs the main looper one task at a time until one of the downloads has started. */
	static void runUntilStarted(JSONArray resources) throws Exception {
		// Gives up after 5 seconds with an AssertionError.
		long end = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < end) {
			for (int i = 0; i < resources.length(); i++) {
				DownloadInfo info = DownloadService.getDownloadManager(RuntimeEnvironment.getApplication())
						.getDownloadInfoByDownloadUrl(resources.getJSONObject(i).getString("address"));
				// Null means not yet enqueued. Any state other than WAITING counts as started.
				if (info != null && info.getState() != HttpHandler.State.WAITING) {
					return;
				}
			}
			// When the looper is idle, a short sleep lets background work post. Otherwise a single
			// task runs, so the check happens between tasks.
			if (shadowOf(Looper.getMainLooper()).isIdle()) {
				Thread.sleep(5);
			} else {
				shadowOf(Looper.getMainLooper()).runOneTask();
			}
		}
		throw new AssertionError("no download started");
	}
}
