package com.dranorio.special.pad.download;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dranorio.special.busybox.download.DownloadInfo;
import com.dranorio.special.busybox.download.DownloadService;
import com.dranorio.special.pad.Constant;
import com.dranorio.special.pad.data.bean.ActiveResource;
import com.dranorio.special.pad.manager.ResourceManager;
import com.dranorio.special.pad.receiver.PackageChangeReceiver;
import com.lidroid.xutils.http.HttpHandler;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** What the download tests share: a fresh process and device, the served bytes, the two folders. */
final class Downloads {

	private Downloads() {
	}

	/**
	 * The app's download singletons, static map and folders live as long as the test JVM: a test
	 * starts, and leaves the next one, as a new process on a device with empty download folders.
	 */
	static void freshProcess() {
		ReflectionHelpers.setStaticField(ResourceManager.class, "instance", null);
		ReflectionHelpers.setStaticField(DownloadService.class, "sDownloadManager", null);
		PackageChangeReceiver.installPackageFilePathMap.clear();
		for (String dir : new String[] { Constant.DOWNLOAD_PATH, Constant.DOWNLOAD_SUCCESS_PATH }) {
			File[] files = new File(dir).listFiles();
			for (int i = 0; files != null && i < files.length; i++) {
				files[i].delete();
			}
		}
	}

	/** The bytes the stand-in serves at url. */
	static byte[] served(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	static void write(File file, byte[] bytes) throws Exception {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), bytes);
	}

	static File downloading(JSONObject resource) {
		return new File(ActiveResource.createFromJson(resource).getDownloadPath());
	}

	static File downloaded(JSONObject resource) {
		return new File(ActiveResource.createFromJson(resource).getDownloadedPath());
	}

	/** Runs the main looper one task at a time until one of the downloads has started. */
	static void runUntilStarted(JSONArray resources) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < end) {
			for (int i = 0; i < resources.length(); i++) {
				DownloadInfo info = DownloadService.getDownloadManager(RuntimeEnvironment.getApplication())
						.getDownloadInfoByDownloadUrl(resources.getJSONObject(i).getString("address"));
				if (info != null && info.getState() != HttpHandler.State.WAITING) {
					return;
				}
			}
			if (shadowOf(Looper.getMainLooper()).isIdle()) {
				Thread.sleep(5);
			} else {
				shadowOf(Looper.getMainLooper()).runOneTask();
			}
		}
		throw new AssertionError("no download started");
	}

	/** Clicks the visible view under root showing text. */
	static boolean click(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root.performClick();
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				if (click(((ViewGroup) root).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
