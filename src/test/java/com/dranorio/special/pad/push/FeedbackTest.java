/*
 * Walks a teacher through parents' feedback for activity 9101. The push page's feedback button
 * opens FeedBackEntryActivity, where choosing a class replaces the completion counts and student
 * names. Clicking a student opens FeedBackTaskActivity, and each row of its grid opens a feedback
 * dialog. open returns the latest dialog Robolectric saw, so each dialog is closed before the next
 * one is opened. The test then checks the picture viewer, the share request for a video that the
 * server records, and playback across stop and restart of FeedbackVideoPlayActivity.
 */
package com.dranorio.special.pad.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.RatingBar;

import com.dranorio.special.pad.Host;
import com.dranorio.special.pad.R;
import com.dranorio.special.pad.activity.FeedBackEntryActivity;
import com.dranorio.special.pad.activity.FeedBackTaskActivity;
import com.dranorio.special.pad.activity.FeedbackVideoPlayActivity;
import com.dranorio.special.pad.activity.Main;
import com.dranorio.special.pad.dialog.ImageAlertDialog;
import com.wb.media.WBVideoView;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import stubs.StandInServer;

/** Job 12, parents' feedback: from the push page's "查看反馈" to each task's feedback dialog. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

	@Test
	public void feedbackShowsClassesStudentsAndTasksSharesToTheClassCircleAndPlaysTheVideo() throws Exception {
		StandInServer server = Host.start();
		ActivityController<Main> controller = Host.main(server);
		Main main = controller.get();
		Screens.pushPage(main, "9101", "春天");
		main.findViewById(R.id.btn_feedback).performClick(); // shown because the server has feedback for 9101
		Host.settle(2000);
		Activity entry = Host.page(main);
		assertTrue(entry instanceof FeedBackEntryActivity);
		// Before any class is chosen, the entry screen shows both classes together with the first
		// class's counts and students.
		assertTrue(Host.texts(entry.getWindow().getDecorView()).containsAll(List.of("小一班", "中二班", "已完成：1人", "未完成：1人", "朵朵", "乐乐")));
		// Choosing the second class replaces the counts and student names with that class's own.
		Host.click(entry.getWindow().getDecorView(), "中二班");
		Host.settle(500);
		assertTrue(Host.texts(entry.getWindow().getDecorView()).containsAll(List.of("已完成：0人", "天天")));
		Host.click(entry.getWindow().getDecorView(), "小一班");
		Host.settle(500);
		((GridView) entry.findViewById(R.id.student_gridview)).getChildAt(0).performClick(); // 朵朵
		Host.settle(2000);

		Activity tasks = Host.page(main);
		assertTrue(tasks instanceof FeedBackTaskActivity);
		List<String> shown = Host.texts(tasks.getWindow().getDecorView());
		assertTrue(shown.containsAll(List.of("春天律动视频", "春天的花", "春天儿歌歌词", "春雨沙沙", "春天在哪里", "种一颗种子")));
		assertEquals(5, Collections.frequency(shown, "查看反馈")); // every finished task but the one without a template id
		GridView grid = tasks.findViewById(R.id.gridview);
		// Expected dialog text for each task row, in grid order; row 3 also carries a rating.
		String[] expected = { "朵朵跟着音乐跳得很开心", "我们在公园找到了桃花和迎春花", "提交答案：B", "听得很认真",
				"找到的地方 : 小区花园", "种子已经发芽了" };
		for (int i = 0; i < expected.length; i++) {
			Dialog dialog = open(grid, i);
			assertTrue(expected[i], Host.texts(dialog.getWindow().getDecorView()).contains(expected[i]));
			// Only row 3 carries a mark, and its rating bar must show 4.
			if (i == 3) {
				assertEquals(4f, ((RatingBar) dialog.findViewById(R.id.rb_dialog_mark)).getRating(), 0f);
			}
			dialog.findViewById(R.id.tv_dialog_close).performClick();
		}

		// a picture of the feedback opens large
		Dialog pictures = open(grid, 1);
		assertEquals("1/2", ((android.widget.TextView) pictures.findViewById(R.id.tv_dialog_share_position)).getText().toString());
		((ViewPager) pictures.findViewById(R.id.vv_dialog_share_img)).getChildAt(0).findViewById(R.id.img).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ImageAlertDialog && ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().dismiss();
		pictures.findViewById(R.id.tv_dialog_close).performClick();

		// the video feedback shared to the class circle
		int shared = server.received("feedbackShares").size();
		Dialog video = open(grid, 0);
		video.findViewById(R.id.tv_dialog_share).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(Host.texts(confirm.getWindow().getDecorView()).contains("是否分享到小一班班级圈？"));
		confirm.findViewById(R.id.ok).performClick();
		Host.settle(1500);
		JSONObject share = server.received("feedbackShares").get(shared);
		// The share carries the feedback id 9401 and the teacher id t1, and confirming closes the
		// video dialog.
		assertEquals("9401 t1", share.getString("feed_id") + " " + share.getString("teacher_id"));
		assertFalse(video.isShowing());

		// and played
		open(grid, 0).findViewById(R.id.video_layout).performClick();
		// The click only records a started intent on Main; the test builds the player activity
		// from that intent.
		ActivityController<FeedbackVideoPlayActivity> player = Robolectric.buildActivity(FeedbackVideoPlayActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		WBVideoView view = player.get().findViewById(R.id.video_view);
		ShadowVideoView screen = shadowOf(view);
		assertEquals("http://storage.example/files/spring-9201.mp4", screen.getVideoPath());
		// Calling the listener the activity registered is what starts playback in this test.
		screen.getOnPreparedListener().onPrepared(new MediaPlayer()); // the media player has the video ready
		assertTrue(view.isPlaying());

		// another screen of the app covers the video, then the pad is locked and unlocked
		player.pause().stop();
		// ACTION_USER_PRESENT arrives while the player is stopped; playback must stay off until
		// the activity itself restarts.
		player.get().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		Host.settle(100);
		assertFalse(view.isPlaying());
		// Restarting and resuming the player brings playback back.
		player.restart().resume();
		assertTrue(view.isPlaying());
		player.pause().stop().destroy();
		controller.pause().stop().destroy();
	}

	/**
	 * Clicks the row's image layout, lets posted work run for 300 ms and returns the most recent
	 * dialog.
	 */
	private static Dialog open(GridView grid, int task) throws InterruptedException {
		grid.getChildAt(task).findViewById(R.id.resource_img_layout).performClick();
		Host.settle(300);
		return ShadowDialog.getLatestDialog();
	}
}
