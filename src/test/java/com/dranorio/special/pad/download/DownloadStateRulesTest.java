/*
 * Drives ResourceManager directly, with no screen, through the three lists it keeps per theme: not
 * downloaded, downloading and downloaded. setUp parses the served theme data into the manager, so
 * the theme under test starts with every resource undownloaded. Each test then moves that theme
 * with the manager's download, stop, resume, remove and delete calls, waiting with Host.settle for
 * the download work to finish. It checks both the lists and the files that Downloads locates. The
 * last test calls PackageChangeReceiver directly, after filling its static map from package name
 * to file path.
 */
package com.dranorio.special.pad.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.dranorio.special.busybox.download.DownloadService;
import com.dranorio.special.pad.Constant;
import com.dranorio.special.pad.Host;
import com.dranorio.special.pad.manager.ResourceManager;
import com.dranorio.special.pad.manager.ThemeResource;
import com.dranorio.special.pad.manager.ThemeResourceParser;
import com.dranorio.special.pad.net.RequestBuilder;
import com.dranorio.special.pad.receiver.PackageChangeReceiver;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The download state rules the download manager rests on, for the theme data the stand-in serves:
 * a queued theme waits, a paused one keeps its resources in the downloading list, a resumed one
 * finishes them into DOWNLOAD_SUCCESS_PATH; deleting, downloading or downloaded, gives them back
 * to the not-downloaded list; an installed package's file is removed.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadStateRulesTest {

	private Application app;
	private ResourceManager manager;
	/**
	 * Id and resources of the first theme under content node 3927 of the server's data; every test
	 * moves this one theme between lists.
	 */
	private String themeId;
	private JSONArray resources;

	@Before
	public void setUp() throws Exception {
		// The expected counts come from the server's own data, so they follow whatever number of
		// resources that theme holds rather than a fixed value.
		JSONObject theme = Host.start().data.getJSONObject("content").getJSONObject("3927").getJSONArray("specials").getJSONObject(0);
		themeId = theme.getString("id");
		resources = theme.getJSONArray("resources");
		app = RuntimeEnvironment.getApplication();
		manager = ResourceManager.getInstance(app);
		// Fetches the reply at the URL RequestBuilder gives for theme data and passes the parsed
		// list to updateResource; the first assertion of each test relies on this leaving the
		// theme undownloaded.
		String reply = new String(Downloads.served(RequestBuilder.getThemeDataRequest().url), StandardCharsets.UTF_8);
		manager.updateResource(ThemeResourceParser.parseJsonToResourceList(reply));
	}

	/**
	 * Status as the theme reports it against DownloadService's download manager, compared with the
	 * THEME_STATUS constants of ThemeResource.
	 */
	private int status(ThemeResource theme) {
		return theme.getThemeDownloadStatus(DownloadService.getDownloadManager(app), app);
	}

	@Test
	public void pauseKeepsDownloadingAndResumeFinishes() throws Exception {
		ThemeResource theme = manager.getUnDownloadThemeResourceByThemeId(themeId);
		assertEquals(resources.length(), theme.getUndownloadResourceList().size());
		manager.downloadThemeResource(theme, null);
		// No settle comes between queueing and this check, so the theme has not yet left WAITING.
		assertEquals(ThemeResource.THEME_STATUS_WAITING, status(theme));

		manager.stopDownloadThemeResource(theme);
		// Host.settle lets background download work and posted tasks run: 500 ms is enough for a
		// pause, and 1000 ms is used when a download must finish.
		Host.settle(500);
		assertEquals(ThemeResource.THEME_STATUS_PAUSE, status(theme));
		// Paused, the theme sits only in the downloading list, with all its resources counted as
		// downloading, absent from not-downloaded and with nothing downloaded.
		assertNotNull(manager.getDownloadingThemeResourceByThemeId(themeId));
		assertEquals(resources.length(), theme.getDownloadingResourceList().size());
		assertNull(manager.getUnDownloadThemeResourceByThemeId(themeId));
		assertTrue(manager.getDwonloadedThemeResource().isEmpty());

		manager.resumeDownloadThemeResource(theme);
		Host.settle(1000);
		// After resuming, the theme moves wholly to downloaded: each final file is byte-equal to
		// what the server serves, and its partial file is gone.
		assertNull(manager.getDownloadingThemeResourceByThemeId(themeId));
		assertEquals(resources.length(), manager.getDownloadedThemeResourceByThemeId(themeId).getDownloadedResourceList().size());
		for (int i = 0; i < resources.length(); i++) {
			JSONObject resource = resources.getJSONObject(i);
			assertArrayEquals(Downloads.served(resource.getString("address")), Files.readAllBytes(Downloads.downloaded(resource).toPath()));
			assertFalse(Downloads.downloading(resource).exists());
		}
	}

	@Test
	public void deleteGivesResourcesBack() throws Exception {
		ThemeResource theme = manager.getUnDownloadThemeResourceByThemeId(themeId);
		manager.downloadThemeResource(theme, null);
		manager.stopDownloadThemeResource(theme);
		Host.settle(500);
		// Removing a paused download clears the positive-download mark, returns every resource to
		// not-downloaded and deletes each partial file.
		manager.removeDownloadingTheme(theme);
		assertFalse(manager.isPositiveDownloadTheme(themeId));
		assertEquals(resources.length(), manager.getUnDownloadThemeResourceByThemeId(themeId).getUndownloadResourceList().size());
		for (int i = 0; i < resources.length(); i++) {
			assertFalse(Downloads.downloading(resources.getJSONObject(i)).exists());
		}

		// The same ThemeResource object is queued again and left to finish, so that it can then be
		// deleted from the downloaded list.
		manager.downloadThemeResource(theme, null);
		Host.settle(1000);
		ThemeResource done = manager.getDownloadedThemeResourceByThemeId(themeId);
		// Deleting a downloaded theme removes it from that list, returns all its resources to
		// not-downloaded and deletes each final file.
		manager.deleteDownloadedThemeResource(done);
		assertNull(manager.getDownloadedThemeResourceByThemeId(themeId));
		assertEquals(resources.length(), manager.getUnDownloadThemeResourceByThemeId(themeId).getUndownloadResourceList().size());
		for (int i = 0; i < resources.length(); i++) {
			assertFalse(Downloads.downloaded(resources.getJSONObject(i)).exists());
		}
	}

	@Test
	public void installedPackageFileIsRemoved() throws Exception {
		// Two files in DOWNLOAD_SUCCESS_PATH are mapped to two package names; only the file of the
		// package that is added may be deleted.
		File apk = new File(Constant.DOWNLOAD_SUCCESS_PATH, "puzzle.apk");
		File other = new File(Constant.DOWNLOAD_SUCCESS_PATH, "other.apk");
		Downloads.write(apk, new byte[] { 1 });
		Downloads.write(other, new byte[] { 2 });
		// installPackageFilePathMap is a static field, so the test fills it directly instead of
		// going through a download.
		PackageChangeReceiver.installPackageFilePathMap.put("com.example.puzzle", apk.getPath());
		PackageChangeReceiver.installPackageFilePathMap.put("com.example.other", other.getPath());

		// Delivered as the system does: Robolectric registers manifest receivers with their actions
		// only, so a broadcast carrying package: data never reaches them.
		new PackageChangeReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.puzzle")));
		// Only the added package's file and map entry go; the other package's file stays on disk.
		assertFalse(apk.exists());
		assertTrue(other.exists());
		assertFalse(PackageChangeReceiver.installPackageFilePathMap.containsKey("com.example.puzzle"));
	}
}
