/*
 * Exercises the download manager tab of Main end to end. Each test starts the server, writes
 * partial files into the folder that Downloads.downloading points to, opens the tab with openTab,
 * and clicks the grid's item buttons. Host.settle and Downloads.runUntilStarted let the download
 * threads and the main looper move on between clicks. Host.texts reads back the view tree as the
 * user would see it. The second test swaps the server's specials array for three themes and puts
 * the original back in a finally block, even when an assertion fails.
 */
package com.dranorio.special.pad.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.dranorio.special.busybox.util.DeviceUtil;
import com.dranorio.special.pad.Host;
import com.dranorio.special.pad.R;
import com.dranorio.special.pad.activity.Main;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.StandInServer;

/**
 * Job 13, the download manager tab, over the theme data the stand-in serves: a theme whose files
 * an earlier run left half downloaded is listed as paused; a tap resumes it, a tap pauses it once a
 * download has started, a tap resumes it to the end; the files land in DOWNLOAD_SUCCESS_PATH as the
 * server has them, the downloaded tab lists the theme, and the delete dialog removes its files.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTabTest {

	@Test
	public void pauseResumeAndDelete() throws Exception {
		StandInServer server = Host.start();
		// First theme under content node 3927 of the server's data; its resources drive every
		// check below.
		JSONObject theme = server.data.getJSONObject("content").getJSONObject("3927").getJSONArray("specials").getJSONObject(0);
		JSONArray resources = theme.getJSONArray("resources");
		// Half of each served file is written as the partial download, so a 1000-byte file leaves
		// 500 bytes; these files are what make the tab list the theme as paused when it opens.
		for (int i = 0; i < resources.length(); i++) {
			byte[] whole = Downloads.served(resources.getJSONObject(i).getString("address"));
			Downloads.write(Downloads.downloading(resources.getJSONObject(i)), Arrays.copyOf(whole, whole.length / 2));
		}
		Activity screen = openTab(server);
		View tab = screen.getWindow().getDecorView();
		GridView grid = (GridView) screen.findViewById(R.id.resource_gridview);

		List<String> texts = Host.texts(tab);
		assertTrue(texts.toString(), texts.contains(theme.getString("name")) && texts.contains("已暂停"));
		// A package-added broadcast for an unrelated package, sent while the theme is paused; the
		// tab's texts must be unchanged after it.
		screen.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other")));
		Host.settle(300);
		texts = Host.texts(tab); // an app installed meanwhile leaves the downloading tab as it was
		assertTrue(texts.toString(), texts.contains(theme.getString("name")) && texts.contains("已暂停"));
		String space = ((TextView) screen.findViewById(R.id.resource_local_space)).getText().toString();
		// Matched by pattern because the used amount varies; only the total from
		// DeviceUtil.getSdCardSize is fixed, and it is quoted so that its dot matches literally.
		assertTrue(space, space.matches("已用空间：[0-9.]+GB/" + Pattern.quote(DeviceUtil.getSdCardSize() + "GB")));

		// The first row's state button toggles: one click resumes the download, the next click
		// pauses it.
		View stateButton = grid.getChildAt(0).findViewById(R.id.rl_item_res_img);
		stateButton.performClick(); // resume
		// Steps the main looper until some resource has left WAITING, so that the pause click
		// below hits a download that has really started.
		Downloads.runUntilStarted(resources);
		stateButton.performClick(); // pause
		Host.settle(1000);
		texts = Host.texts(tab);
		assertTrue(texts.toString(), texts.contains(theme.getString("name")) && texts.contains("已暂停"));
		// Paused part-way through, so no final file exists yet.
		for (int i = 0; i < resources.length(); i++) {
			assertFalse(Downloads.downloaded(resources.getJSONObject(i)).exists());
		}

		// A third click on the row's state button resumes the theme, and it is then left to run to
		// the end.
		grid.getChildAt(0).findViewById(R.id.rl_item_res_img).performClick(); // resume to the end
		Host.settle(2000);
		// A finished theme leaves the downloading grid, so with one theme the adapter count drops
		// to zero.
		assertEquals(0, grid.getAdapter().getCount());
		for (int i = 0; i < resources.length(); i++) {
			JSONObject resource = resources.getJSONObject(i);
			assertArrayEquals(Downloads.served(resource.getString("address")),
					Files.readAllBytes(Downloads.downloaded(resource).toPath()));
			assertFalse(Downloads.downloading(resource).exists());
		}

		// Switches to the downloaded list; the expected header counts resources, not themes, so
		// two resources give "2个已下载资源".
		screen.findViewById(R.id.resource_loaded).performClick();
		Host.settle(500);
		texts = Host.texts(tab);
		assertTrue(texts.toString(), texts.contains(resources.length() + "个已下载资源"));
		// Delete on the first downloaded row opens a confirmation dialog naming the theme;
		// confirming leaves the tab's empty text and removes every final file.
		grid.getChildAt(0).findViewById(R.id.iv_item_res_del).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(Host.texts(dialog.getWindow().getDecorView()).contains("是否删除主题资源:" + theme.getString("name")));
		Host.click(dialog.getWindow().getDecorView(), "确定");
		Host.settle(500);
		assertTrue(Host.texts(tab).contains("暂无数据"));
		for (int i = 0; i < resources.length(); i++) {
			assertFalse(Downloads.downloaded(resources.getJSONObject(i)).exists());
		}
	}

	@Test
	public void aThemeThatFinishesBetweenTwoOthersLeavesThemListed() throws Exception {
		StandInServer server = Host.start();
		JSONObject node = server.data.getJSONObject("content").getJSONObject("3927");
		JSONArray served = node.getJSONArray("specials");
		JSONObject theme = served.getJSONObject(0);
		// Places the served theme between two extra themes from otherTheme, so the theme that
		// finishes sits at grid position 1.
		node.put("specials", new JSONArray().put(otherTheme("4003", "树叶变黄了", "leaf.jpg")).put(theme)
				.put(otherTheme("4004", "小雪花", "snow.jpg")));
		try {
			for (int t = 0; t < 3; t++) {
				JSONArray resources = node.getJSONArray("specials").getJSONObject(t).getJSONArray("resources");
				for (int i = 0; i < resources.length(); i++) {
					// Only the middle theme (t == 1) gets half of its served bytes; each other
					// theme gets 1024 zero bytes, the first half of a 2048-byte array.
					byte[] whole = t == 1 ? Downloads.served(resources.getJSONObject(i).getString("address")) : new byte[2048];
					Downloads.write(Downloads.downloading(resources.getJSONObject(i)), Arrays.copyOf(whole, whole.length / 2));
				}
			}
			Activity screen = openTab(server);
			GridView grid = (GridView) screen.findViewById(R.id.resource_gridview);
			assertEquals(3, grid.getAdapter().getCount());
			assertTrue(Host.texts(grid.getChildAt(1)).contains(theme.getString("name")));

			// Finishing the middle theme must remove only that theme; the two themes that were
			// never resumed stay listed.
			grid.getChildAt(1).findViewById(R.id.rl_item_res_img).performClick(); // resume the middle one to the end
			Host.settle(2000);
			List<String> shown = Host.texts(grid);
			assertEquals(2, grid.getAdapter().getCount());
			assertTrue(shown.toString(), shown.containsAll(List.of("树叶变黄了", "小雪花")) && !shown.contains(theme.getString("name")));
		} finally {
			// Puts the original specials array back on server.data whatever the outcome.
			node.put("specials", served);
		}
	}

	/** A theme of one picture that the stand-in does not serve. */
	private static JSONObject otherTheme(String id, String name, String file) throws Exception {
		// fileSize 2048 matches the 2048-byte array whose first half the test writes as the
		// partial file.
		JSONObject picture = new JSONObject().put("id", "r" + id).put("fileName", name).put("fileSize", "2048").put("fileType", "6")
				.put("address", "http://content.example/files/" + file);
		return new JSONObject().put("id", id).put("name", name).put("classId", "3301").put("pictrueClass", "").put("topicType", "1")
				.put("resources", new JSONArray().put(picture));
	}

	/** The download manager tab of Main, for the logged-in teacher. */
	private static Activity openTab(StandInServer server) throws Exception {
		// Logs in through Host, starts Main and clicks the download manager button. The tab is the
		// current activity of an ActivityGroup, which is itself the current activity of Main's
		// local activity manager, so two lookups are needed.
		Host.logIn(server);
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		Host.settle(1000);
		main.findViewById(R.id.btn_downloadmanager_layout).performClick();
		Host.settle(1500);
		Activity group = main.getLocalActivityManager().getCurrentActivity();
		return ((ActivityGroup) group).getLocalActivityManager().getCurrentActivity();
	}
}
