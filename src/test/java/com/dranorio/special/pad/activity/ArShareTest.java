/*
 * Runs sharing of a synced AR folder. Three pictures of 100, 200 and 300 bytes are written to one
 * dated folder. The test then opens that folder, chooses the first and third pictures and a class,
 * and adds a remark before tapping share. The server records the pictures uploaded and the pics
 * request that follows. The tests check that request's teacher, classes, remark and URL list, and
 * the toast shown. One test deletes a chosen file before sharing to check that it is left out.
 */
package com.dranorio.special.pad.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.dranorio.special.pad.Host;
import com.dranorio.special.pad.R;
import com.dranorio.special.pad.sync.SyncClientService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.StandInServer;

/** Job 16: a synced folder's chosen pictures uploaded to Qiniu and shared to the chosen classes. */
@RunWith(RobolectricTestRunner.class)
public class ArShareTest {

	/**
	 * Set by the chooser helper at the start of each test, then read after sharing.
	 */
	private StandInServer server;
	private Main main;

	@Test
	public void chosenPicturesAreUploadedAndSharedToTheChosenClasses() throws Exception {
		Activity share = chooseFirstAndThirdPictureAndClass();
		// Counts earlier pics posts, so the request this share sends is found at that index.
		int shared = server.received("pics").size();
		Host.click(share.getWindow().getDecorView(), "分享");
		Host.settle(3000);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		JSONObject pic = server.received("pics").get(shared);
		assertEquals("t1 c1@c2 春游照片", pic.getString("tId") + " " + pic.getString("cId") + " " + pic.getString("remarks"));
		// The URLs are joined with "~" in no fixed order, so they are split and sorted before
		// comparing.
		List<String> urls = new ArrayList<>(Arrays.asList(pic.getString("url").split("~")));
		Collections.sort(urls);
		assertEquals(Arrays.asList("share_1.png", "share_3.png"), urls);
		// share_3 was written with 100 × 3 = 300 bytes, and the upload must carry all of them.
		assertEquals(300, server.uploads.get("share_3.png").length);
		assertTrue("back to the folder", Host.page(main) instanceof ArPicManagerActivity);
	}

	@Test
	public void aChosenPictureDeletedBeforeSharingIsLeftOut() throws Exception {
		Activity share = chooseFirstAndThirdPictureAndClass();
		// The file goes after it was chosen, so the share must skip it without failing.
		assertTrue(new File(SyncClientService.LOCAL_AR_DIR, "2024-05-01/share_3.png").delete());
		int shared = server.received("pics").size();
		Host.click(share.getWindow().getDecorView(), "分享");
		Host.settle(3000);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		// A single URL with no "~" shows that only the remaining picture was sent.
		assertEquals("share_1.png", server.received("pics").get(shared).getString("url"));
	}

	/** The share page of a synced folder with its first and third picture and class 中二班 chosen, and a remark. */
	private Activity chooseFirstAndThirdPictureAndClass() throws Exception {
		// Clears earlier synced folders, so the folder opened below is the only one.
		ArPicSyncTest.deleteAll(new File(SyncClientService.LOCAL_AR_DIR));
		File folder = new File(SyncClientService.LOCAL_AR_DIR, "2024-05-01");
		folder.mkdirs();
		for (int i = 1; i <= 3; i++) {
			try (FileOutputStream out = new FileOutputStream(new File(folder, "share_" + i + ".png"))) {
				// Picture i holds 100 × i zero bytes, which lets an upload be checked by its
				// length.
				out.write(new byte[100 * i]);
			}
		}
		server = Host.start();
		main = GroupHost.arTab(RuntimeEnvironment.getApplication()).get();
		Host.click(main.findViewById(R.id.option_layout_container), "AR互动照片");
		Host.settle(300);
		((GridView) Host.page(main).findViewById(R.id.gv)).performItemClick(null, 0, 0);
		Host.settle(300);
		assertEquals(3, ((GridView) Host.page(main).findViewById(R.id.picker_grid)).getCount());
		Host.click(main.findViewById(R.id.option_layout_container), "分享");
		Host.settle(300);

		Activity share = Host.page(main);
		GridView pictures = (GridView) share.findViewById(R.id.gv_act_ar_share_pic);
		// The first cell's default view opens the picture picker.
		pictures.getAdapter().getView(0, null, pictures).findViewById(R.id.view_default).performClick();
		Activity select = Host.follow(share);
		GridView choices = (GridView) select.findViewById(R.id.picker_grid);
		choices.performItemClick(null, 0, 0);
		// Positions 0 and 2 are the first and third pictures.
		choices.performItemClick(null, 2, 2);
		select.findViewById(R.id.picker_done).performClick();
		Activity group = ((ActivityGroup) main).getLocalActivityManager().getCurrentActivity();
		// Hands the picker's result to the group's current activity by hand, since the picker was
		// started from a page inside Main's activity group.
		shadowOf(group).receiveResult(select.getIntent(), shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		assertEquals("two pictures and the add cell", 3, pictures.getCount());

		GridView classes = (GridView) share.findViewById(R.id.gv_act_ar_share_class);
		// Taps the class cell at position 1 through its name text.
		Host.click(classes.getAdapter().getView(1, null, classes), "中二班");
		((EditText) share.findViewById(R.id.et_act_ar_share_marks)).setText("春游照片");
		return share;
	}
}
