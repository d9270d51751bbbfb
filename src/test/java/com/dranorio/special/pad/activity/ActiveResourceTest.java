/*
 * Runs the activity detail page reached from the first theme's first course card, with its
 * resource list, on a Robolectric main looper. Each resource is tapped once to download and again
 * to open, and the started activity's intent is then checked for its player class and the
 * downloaded file's size. The media players are driven through background surface loss, seek-bar
 * drags and leaving at the end of a song. A damaged package and two install states of the same app
 * cover the app row. A two-gigabyte file size covers sizes above the int range.
 */
package com.dranorio.special.pad.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dranorio.special.pad.Constant;
import com.dranorio.special.pad.Host;
import com.dranorio.special.pad.R;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Job 8 (open an activity and its resources), from a course card of a theme. */
@RunWith(RobolectricTestRunner.class)
public class ActiveResourceTest {

	/**
	 * Rebuilt for each test in setUp and destroyed in tearDown, so no test sees another's Main.
	 */
	private ActivityController<Main> controller;
	private Application app;

	/** The first theme's first course card, tapped: the activity's detail page. */
	static Activity openActive(Main main) throws Exception {
		Activity theme = ThemeCourseTest.openFirstTheme(main);
		((ViewGroup) theme.findViewById(R.id.monday_layout)).getChildAt(0).performClick();
		Host.settle(1500);
		return ThemeCourseTest.page(main);
	}

	@Before
	public void setUp() throws Exception {
		controller = Host.main(Host.start());
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		controller.destroy();
	}

	/** Taps the row of the resource list that shows this name. */
	private void tap(ListView list, String name) {
		// Builds every row fresh from the adapter and clicks the first whose name matches, since
		// the list is not laid out and has no child views of its own.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (name.equals(((TextView) row.findViewById(R.id.resource_name)).getText().toString())) {
				row.performClick();
				return;
			}
		}
		// Fails the test at once when no row carries that name, instead of silently opening
		// nothing.
		throw new AssertionError("no resource " + name);
	}

	/**
	 * The first tap starts the download and the 1500 ms settle lets it finish, so the second tap
	 * finds the file and opens it. The result is null when that tap started no activity, as the
	 * damaged package case relies on.
	 */
	private Intent downloadAndOpen(ListView list, String name) throws Exception {
		tap(list, name);
		Host.settle(1500);
		tap(list, name);
		return shadowOf(app).getNextStartedActivity();
	}

	/** The player screen the intent names, started with it. */
	private static Activity show(Intent intent) throws Exception {
		// Fails with ClassCastException if the named class is not an Activity. setup() takes the
		// screen through create, start and resume with this intent as its launch intent.
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
				.setup().get();
	}

	@Test
	public void playersOutliveTheUserLeavingThem() throws Exception {
		ListView list = (ListView) openActive(controller.get()).findViewById(R.id.active_resource_listview);
		Intent video = downloadAndOpen(list, "毛毛虫动画");
		Intent audio = downloadAndOpen(list, "毛毛虫之歌");
		for (Intent player : new Intent[] { video, audio }) {
			// The shadow media player only prepares sources that have media info, so each
			// downloaded file is registered as 1000 ms long with no preparation delay.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(player.getStringExtra("path")).getAbsolutePath()),
					new ShadowMediaPlayer.MediaInfo(1000, 0));
		}

		// the video's surface goes with the app to the background; back, the user drags the seek bar, then plays
		Activity videoScreen = show(video);
		// Pressing the play button starts the video before its surface goes away.
		videoScreen.findViewById(R.id.ivPre).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) videoScreen.findViewById(R.id.gplayer_surfaceview)).getFakeSurfaceHolder();
		// Iterates over a copy so a callback that unregisters itself while handling
		// surfaceDestroyed does not change the list being walked.
		for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
			callback.surfaceDestroyed(holder);
		}
		// Gives the views real sizes. Without this the seek bar is 0 wide and every touch lands on
		// x = 0.
		Host.layOut(videoScreen.getWindow().getDecorView(), 1280, 800);
		View bar = videoScreen.findViewById(R.id.sb_progress);
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
			long now = SystemClock.uptimeMillis();
			// The press lands at a quarter of the bar's width and the move and release at half. On
			// a bar 400 wide that is x = 100, then 200, so the drag moves the position forward.
			bar.dispatchTouchEvent(MotionEvent.obtain(now, now, action, bar.getWidth() * (action == MotionEvent.ACTION_DOWN ? 1 : 2) / 4f, bar.getHeight() / 2f, 0));
		}
		videoScreen.findViewById(R.id.ivPre).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After seeking and playing again, the tips text must be hidden.
		assertEquals(View.GONE, videoScreen.findViewById(R.id.tvTips).getVisibility());

		// the song ends and the user leaves at once
		ActivityController<MusicPlayActivity> music = Robolectric.buildActivity(MusicPlayActivity.class, audio).setup();
		music.get().findViewById(R.id.iv_play_music).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// 1000 ms matches the duration registered above, so the song plays to its end before the
		// screen is torn down.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		music.pause().stop().destroy();
		// Lets callbacks posted around the end of playback run after the destroy. The test passes
		// only if none of them throws.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	@Test
	public void resourcesDownloadThenOpenInTheirPlayers() throws Exception {
		Activity detail = openActive(controller.get());
		assertEquals("毛毛虫吃什么  (主题生成课)", ((TextView) detail.findViewById(R.id.tv_title_ac)).getText().toString());
		ListView list = (ListView) detail.findViewById(R.id.active_resource_listview);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row gives its name, its type tag and its action label, flattened in row order.
			rows.addAll(Host.texts(list.getAdapter().getView(i, null, list)));
		}
		// Only the web page row shows an open label instead of download, because it opens without
		// a file.
		assertEquals(Arrays.asList("毛毛虫图片", "[图片]", "下载", "毛毛虫动画", "[视频]", "下载", "毛毛虫之歌", "[音频]", "下载",
				"毛毛虫百科", "[网页]", "打开", "毛毛虫拼图", "[应用]", "下载"), rows);

		Intent photo = downloadAndOpen(list, "毛毛虫图片");
		assertEquals(PhotoPlayAct.class.getName(), photo.getComponent().getClassName());
		// The photo player takes its file under "filePath", while the video and audio players take
		// theirs under "path".
		assertEquals(2048, new File(photo.getStringExtra("filePath")).length());
		Intent video = downloadAndOpen(list, "毛毛虫动画");
		assertEquals(VideoPlayActivity.class.getName(), video.getComponent().getClassName());
		assertEquals(4096, new File(video.getStringExtra("path")).length());
		Intent audio = downloadAndOpen(list, "毛毛虫之歌");
		assertEquals(MusicPlayActivity.class.getName(), audio.getComponent().getClassName());
		assertEquals(3072, new File(audio.getStringExtra("path")).length());
		tap(list, "毛毛虫百科");
		// The web resource starts its screen on the first tap, with no download step.
		Intent web = shadowOf(app).getNextStartedActivity();
		assertTrue(Host.texts(show(video).getWindow().getDecorView()).contains("毛毛虫动画"));
		assertTrue(Host.texts(show(audio).getWindow().getDecorView()).contains("正在播放: 毛毛虫之歌"));
		assertEquals("http://content.example/files/caterpillar.html",
				shadowOf((WebView) show(web).findViewById(R.id.webView)).getLastLoadedUrl());
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://content.example/files/caterpillar.html", web.getStringExtra("key_web_url"));

		// The served package is no real APK: it is downloaded, found damaged and deleted.
		assertNull(downloadAndOpen(list, "毛毛虫拼图"));
		assertEquals("文件损坏，请重新下载", ShadowToast.getTextOfLatestToast());
		assertFalse(new File(Constant.DOWNLOAD_SUCCESS_PATH + "puzzle.apk").exists());
		// Its row says download again, and a tap downloads it again.
		tap(list, "毛毛虫拼图");
		Host.settle(1500);
		// The second download leaves a 1024-byte file in the download folder.
		assertEquals(1024, new File(Constant.DOWNLOAD_SUCCESS_PATH + "puzzle.apk").length());
		// Installed at the resource's version, the app is launched.
		PackageInfo puzzle = new PackageInfo();
		puzzle.packageName = "com.example.puzzle";
		// versionCode 3 is the version the resource lists, so the row treats the app as installed
		// and launches it.
		puzzle.versionCode = 3;
		shadowOf(app.getPackageManager()).installPackage(puzzle);
		ComponentName launcher = new ComponentName("com.example.puzzle", "com.example.puzzle.Main");
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		// The launch needs an activity with a MAIN/LAUNCHER filter in the package; without one,
		// the package manager would give no launch intent.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
		tap(list, "毛毛虫拼图");
		assertEquals(launcher, shadowOf(app).getNextStartedActivity().getComponent());
		// Installed at a newer version, its row says open and a tap launches it too.
		puzzle.versionCode = 4;
		shadowOf(app.getPackageManager()).installPackage(puzzle);
		tap(list, "毛毛虫拼图");
		assertEquals(launcher, shadowOf(app).getNextStartedActivity().getComponent());
	}

	@Test
	public void aVideoOfTwoGigabytesDownloadsThenOpens() throws Exception {
		JSONObject video = Host.start().data.getJSONObject("content").getJSONObject("5001").getJSONArray("files").getJSONObject(1);
		// 2147483648 is 2^31, one above Integer.MAX_VALUE, so a size parsed as an int would
		// overflow. The real file served stays 4096 bytes.
		video.put("fileSize", "2147483648");
		try {
			ListView list = (ListView) openActive(controller.get()).findViewById(R.id.active_resource_listview);
			Intent open = downloadAndOpen(list, "毛毛虫动画");
			assertEquals(VideoPlayActivity.class.getName(), open.getComponent().getClassName());
			assertEquals(4096, new File(open.getStringExtra("path")).length());
		} finally {
			// Restores the served size even when an assertion fails, so the changed value does not
			// carry over into other tests.
			video.put("fileSize", "4096");
		}
	}
}
