/*
 * Covers pushing an activity's resources to parents from Main's push page. It checks the
 * confirmation screen's texts in order, one share request per resource with the shareType the app
 * gives its file type, and a single success dialog. It also checks the push time kept by
 * PushDataManager and the statistic sent with the push. Further tests check that a grid row reused
 * after an unknown file type shows its type and status again, and that a share refused as teacher
 * gone or class gone logs the teacher out. Received-request counts taken before an action limit
 * the checks to requests that action sent.
 */
package com.dranorio.special.pad.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.dranorio.special.pad.Host;
import com.dranorio.special.pad.R;
import com.dranorio.special.pad.activity.LaunchNewActivity;
import com.dranorio.special.pad.activity.Main;
import com.dranorio.special.pad.manager.PushDataManager;
import com.dranorio.special.pad.util.PhoneUtils;
import com.dranorio.special.pad.util.ZYPreference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StandInServer;

/** Job 11, push to parents (its daily statistic and records: DailyStatisticTest), and the share rule. */
@RunWith(RobolectricTestRunner.class)
public class PushToParentTest {

	@Test
	public void pushAllSharesEachResourceToTheClassAndKeepsThePushTime() throws Exception {
		StandInServer server = Host.start();
		ActivityController<Main> controller = Host.main(server);
		Main main = controller.get();
		Activity page = Screens.pushPage(main, "9101", "春天");
		assertTrue(Host.texts(page.getWindow().getDecorView()).containsAll(List.of("春天律动视频", "春天的花", "种一颗种子")));

		int sent = server.received("shares").size();
		main.findViewById(R.id.push_to_parent_btn).performClick();
		Activity dialog = Host.follow(main);
		// The confirmation screen reads, in order: a question naming the class, each resource
		// numbered in grid order, then both buttons.
		assertEquals(List.of("把以下资源推送至 小一班 家长的微信吗？", "1.春天律动视频", "2.春天的花", "3.春天儿歌歌词",
				"4.春雨沙沙", "5.春天在哪里", "6.种一颗种子", "取消", "确定推送"), Host.texts(dialog.getWindow().getDecorView()));
		Host.click(dialog.getWindow().getDecorView(), "确定推送");
		Host.settle(2000);

		Map<String, String> types = new HashMap<>();
		for (JSONObject share : server.received("shares").subList(sent, server.received("shares").size())) {
			// Every share names teacher t1, class c1 and activity 9101.
			assertEquals("t1 c1 9101", share.getString("tId") + " " + share.getString("cId") + " " + share.getString("activity_id"));
			types.put(share.getString("cms_id"), share.getString("shareType"));
		}
		// Fixes the shareType expected for each cms_id; for example 9201 must be sent as 1 and
		// both 9202 and 9206 as 0.
		assertEquals(Map.of("9201", "1", "9202", "0", "9203", "5", "9204", "2", "9205", "4", "9206", "0"), types);
		assertEquals(1, ShadowDialog.getShownDialogs().stream()
				.filter(d -> Host.texts(d.getWindow().getDecorView()).contains("发布成功")).count()); // one for the whole push
		assertTrue(Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("发布成功"));
		// The push time kept for t1, c1 and 9101 must lie within the last minute.
		long pushTime = PushDataManager.getInstance(main).getPushData("t1", "c1", "9101").pushTime;
		assertTrue(System.currentTimeMillis() - pushTime < 60000);
		// The last statistic received is the one sent with this push, for today's date.
		JSONObject statistic = server.received("statistics").get(server.received("statistics").size() - 1);
		assertEquals("t1 c1 " + PhoneUtils.getDateByTimeStamp(System.currentTimeMillis()),
				DailyStatisticTest.statistic(statistic));

		// the kept push time turns the next push into a repeat warning
		main.findViewById(R.id.push_to_parent_btn).performClick();
		Activity again = Host.follow(main);
		// The second text now begins with the repeat warning where the question used to be.
		assertTrue(Host.texts(again.getWindow().getDecorView()).get(1).startsWith("当前活动今日已推送至"));
		controller.pause().stop().destroy();
	}

	@Test
	public void aRowReusedAfterAResourceOfUnknownTypeShowsTypeAndStatusAgain() throws Exception {
		StandInServer server = Host.start();
		// Adds a seventh file with fileType 8 to the content the push page shows; index 6 is
		// removed in finally whatever the outcome.
		JSONArray files = server.data.getJSONObject("content").getJSONObject("9101&td=353347").getJSONArray("files");
		files.put(new JSONObject().put("id", "9207").put("fileName", "春天的故事").put("fileType", "8").put("fileSize", "0").put("address", ""));
		try {
			ActivityController<Main> controller = Host.main(server);
			GridView grid = Screens.pushPage(controller.get(), "9101", "春天").findViewById(R.id.gridview);
			View row = grid.getAdapter().getView(6, null, grid); // 春天的故事, whose type the app does not know
			// A file of unknown type hides the type label.
			assertEquals(View.INVISIBLE, row.findViewById(R.id.resource_type).getVisibility());
			row = grid.getAdapter().getView(0, row, grid); // the row reused for 春天律动视频
			// When the row is reused for a known type, both the type label and the download status
			// must show again rather than stay hidden from the previous binding.
			assertEquals(View.VISIBLE, row.findViewById(R.id.resource_type).getVisibility());
			assertEquals(View.VISIBLE, row.findViewById(R.id.download_status).getVisibility());
			controller.pause().stop().destroy();
		} finally {
			files.remove(6);
		}
	}

	@Test
	public void aShareTheServerRefusesWith0015Or0016LogsTheTeacherOut() throws Exception {
		StandInServer server = Host.start();
		Application app = RuntimeEnvironment.getApplication();
		// logins kept from before the server dropped the teacher (0015) or the teacher's class (0016)
		String teacherGone = "{id:'t9', name:'赵老师', classes:[{classId:'c1', className:'小一班'}]}";
		String classGone = "{id:'t2', name:'李老师', classes:[{classId:'c1', className:'小一班'}]}";
		// Each case pairs a stored login with the toast expected when the share fails.
		for (String[] c : new String[][] { { teacherGone, "教师不存在" }, { classGone, "班级不存在" } }) {
			ActivityController<Main> controller = Host.main(server);
			Screens.pushPage(controller.get(), "9101", "春天");
			// The login is swapped after the push page is open, so the push goes out under a
			// teacher the server refuses.
			ZYPreference.getInstance(app).storeLoginTeacher(c[0]);
			controller.get().findViewById(R.id.push_to_parent_btn).performClick();
			Activity dialog = Host.follow(controller.get());
			// Earlier broadcasts are cleared, so the logout broadcast checked below must come from
			// this push.
			shadowOf(app).clearBroadcastIntents();
			Host.click(dialog.getWindow().getDecorView(), "确定推送");
			Host.settle(1500);
			assertTrue(ShadowToast.showedToast(c[1]));
			assertNull(ZYPreference.getInstance(app).getLoginTeacher());
			assertTrue(dialog.isFinishing() && controller.get().isFinishing());
			List<String> started = new ArrayList<>();
			// Drains every started activity recorded on the application; the launch screen must be
			// among them.
			for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null;) {
				started.add(i.getComponent().getClassName());
			}
			assertTrue(started.contains(LaunchNewActivity.class.getName()));
			assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "action_user_logout".equals(i.getAction())));
			controller.pause().stop().destroy();
		}
	}
}
