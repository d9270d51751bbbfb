/*
 * Runs AR photo sync from a TV box into local folders named by date, for each picture's time.
 * Before each test the box's pictures and the local folder are cleared. Main's AR tab is opened,
 * its sync service is built and bound, and the box's address and connection flag are stored. Only
 * then are AR interactive photos opened. Each test adds pictures to the box, taps the sync button
 * in the title, and reads the status screen for success, failure with a percentage, nothing to
 * sync, or already up to date.
 */
package com.dranorio.special.pad.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.widget.GridView;

import com.dranorio.special.pad.Host;
import com.dranorio.special.pad.R;
import com.dranorio.special.pad.sync.SyncClientService;
import com.dranorio.special.pad.util.ZYPreference;

import java.io.File;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import stubs.TvBoxPictures;

/** Job 16: AR photos synced from the TV box into dated folders, with the sync counts. */
@RunWith(RobolectricTestRunner.class)
public class ArPicSyncTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private TvBoxPictures box;
	private ActivityController<Main> main;
	/**
	 * Created from the start request Main makes on its AR tab, so it can only be found after
	 * arTab.
	 */
	private ServiceController<SyncClientService> sync;
	private Activity syncScreen;

	@Before
	public void openArPhotosWithTheBoxConnected() throws Exception {
		box = TvBoxPictures.start();
		box.clear();
		// Clears what earlier tests synced, so the status and folder counts depend only on this
		// test's pictures.
		deleteAll(new File(SyncClientService.LOCAL_AR_DIR)); // nothing synced yet
		main = GroupHost.arTab(app);
		sync = GroupHost.startedService(app, SyncClientService.class);
		// Stored before the photo page opens, so that page reads the box's address and the
		// connected flag.
		ZYPreference.getInstance(app).storeTvIPAddress(box.ip()); // what the app stores when it connects
		ZYPreference.getInstance(app).storeConnectTv(true);
		Host.click(main.get().findViewById(R.id.option_layout_container), "AR互动照片");
		Host.settle(300);
		syncScreen = Host.page(main.get());
	}

	@After
	public void stopTheService() {
		sync.destroy();
	}

	@Test
	public void syncFetchesTheBoxPicturesIntoDatedFolders() throws Exception {
		box.takePicture("arpic/", "ar_1.png", time(2024, 3, 5));
		box.takePicture("arpic/", "ar_2.png", time(2024, 3, 6));
		box.takePicture("arpic/", "ar_3.png", time(2024, 3, 6));
		assertTrue(syncStatus(main, syncScreen).contains("同步成功"));
		assertTrue(new File(SyncClientService.LOCAL_AR_DIR + "2024-03-05/ar_1.png").length() > 0);
		assertTrue(new File(SyncClientService.LOCAL_AR_DIR + "2024-03-06/ar_3.png").length() > 0);
		// The grid is read only after Main has been paused and resumed.
		main.pause().resume();
		GridView folders = (GridView) syncScreen.findViewById(R.id.gv);
		// Folders are listed newest first, with each folder's picture count in brackets: two
		// pictures were taken on the 6th and one on the 5th.
		assertEquals("2024-03-06 (2)", Host.texts(folders.getAdapter().getView(0, null, folders)).get(0));
		assertEquals("2024-03-05 (1)", Host.texts(folders.getAdapter().getView(1, null, folders)).get(0));
	}

	@Test
	public void syncCountsFailuresAndFindsNothingToSync() throws Exception {
		// With the box empty, sync reports there is nothing to sync.
		assertTrue(syncStatus(main, syncScreen).contains("电视端没有可同步的AR照片"));
		box.takePicture("arpic/", "ar_4.png", time(2024, 4, 1));
		box.takePicture("arpic/", "ar_5.png", time(2024, 4, 1));
		box.takePicture("arpic/", "ar_6.png", time(2024, 4, 2));
		box.takePicture("arpic/", "ar_7.png", time(2024, 4, 2));
		// ar_6 is removed after being taken, so three of the four fetches succeed. 3 out of 4 is
		// the 75% shown, and ar_6 never reaches its folder.
		box.deletePicture("arpic/", "ar_6.png");
		List<String> failed = syncStatus(main, syncScreen);
		assertTrue(failed.toString(), failed.contains("同步失败") && failed.contains("75%"));
		assertFalse(new File(SyncClientService.LOCAL_AR_DIR + "2024-04-02/ar_6.png").exists());
		box.clear();
		// ar_4 is already local from the sync above, so the only picture on the box needs no sync.
		box.takePicture("arpic/", "ar_4.png", time(2024, 4, 1));
		assertTrue(syncStatus(main, syncScreen).contains("照片已是最新，不需要同步"));
	}

	@Test
	public void progressFromTheBoxReplacesTheNoNetworkPage() throws Exception {
		box.takePicture("arpic/", "ar_8.png", time(2024, 5, 1));
		// The flag says disconnected, yet progress arriving from the box must replace the
		// no-network page with the sync result.
		ZYPreference.getInstance(app).storeConnectTv(false);
		List<String> shown = syncStatus(main, syncScreen);
		assertTrue(shown.toString(), shown.contains("同步成功") && !shown.contains("电视端网络未连接，无法同步"));
	}

	@Test
	public void statusScreenRetriesAndClosesAfterTheServiceIsGone() throws Exception {
		box.takePicture("arpic/", "ar_9.png", time(2024, 5, 2));
		box.takePicture("arpic/", "ar_10.png", time(2024, 5, 2));
		box.deletePicture("arpic/", "ar_10.png");
		Host.click(main.get().findViewById(R.id.option_layout_container), "照片同步");
		ArPicSyncStatusActivity status = (ArPicSyncStatusActivity) Host.follow(syncScreen);
		Host.settle(1500);
		assertTrue(Host.texts(status.getWindow().getDecorView()).contains("同步失败"));
		// Calls the disconnect callback directly, so that the retry finds no service and reports
		// that sync is not started.
		status.onServiceDisconnected(new ComponentName(app, SyncClientService.class)); // the service's process ended
		status.findViewById(R.id.retry_btn).performClick();
		assertEquals("同步服务没有启动", ShadowToast.getTextOfLatestToast());
		status.findViewById(R.id.close_btn).performClick();
		assertTrue(status.isFinishing());
	}

	/** Taps the title's sync button and gives the texts the status screen ends on. */
	static List<String> syncStatus(ActivityController<Main> main, Activity syncScreen) throws Exception {
		Host.click(main.get().findViewById(R.id.option_layout_container), "照片同步");
		Activity status = Host.follow(syncScreen);
		Host.settle(1500);
		return Host.texts(status.getWindow().getDecorView());
	}

	static void deleteAll(File file) {
		// listFiles gives null for a plain file or a missing path, and the loop then deletes
		// nothing. Children go first because a directory that is not empty cannot be deleted.
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			deleteAll(children[i]);
		}
		file.delete();
	}

	static long time(int year, int month, int day) {
		Calendar c = Calendar.getInstance();
		// Calendar months count from 0, so (2024, 3, 5) becomes March 5, 2024 at 10:30:00 local
		// time. Milliseconds are not cleared and keep the current clock's value.
		c.set(year, month - 1, day, 10, 30, 0);
		return c.getTimeInMillis();
	}
}
