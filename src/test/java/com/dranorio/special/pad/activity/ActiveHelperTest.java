/*
 * Tests the activity helper page reached from an activity's detail page, its collect button, and
 * the list of collected activities. StandInServer's received("collects") list holds the collect
 * requests it got, and the tests both read it and fill it. setUp empties that list, builds Main
 * for teacher t1 and waits for its start-up requests; tearDown destroys Main. Steps are found by
 * their title text and tapped twice, first to download their resource and then to open it. Collect
 * is checked both with and without a stored login.
 */
package com.dranorio.special.pad.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dranorio.special.pad.Host;
import com.dranorio.special.pad.R;
import com.dranorio.special.pad.util.ZYPreference;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.StandInServer;

/** Jobs 9 (activity helper and collect) and 10 (collected activities), and the login check of collect. */
@RunWith(RobolectricTestRunner.class)
public class ActiveHelperTest {

	private StandInServer server;
	private ActivityController<Main> controller;
	private Main main;

	@Before
	public void setUp() throws Exception {
		server = Host.start();
		// Emptied first, so get(0) and isEmpty below see only this test's collects.
		server.received("collects").clear();
		controller = Host.main(server);
		main = controller.get();
	}

	@After
	public void tearDown() {
		controller.destroy();
	}

	/** The helper page opened by the detail page's 活动助手 button. */
	private Activity openHelper() throws Exception {
		// Opens the detail page with ActiveResourceTest's helper; the helper page is then read as
		// Main's current page.
		Activity detail = ActiveResourceTest.openActive(main);
		Host.click(detail.getWindow().getDecorView(), "活动助手");
		Host.settle(500);
		return ThemeCourseTest.page(main);
	}

	/** The step cell (the view holding the tag) around the step title shown as text. */
	private static View step(View root, String title) {
		if (root instanceof TextView && title.contentEquals(((TextView) root).getText())) {
			// The title's grandparent is the step cell that takes the click.
			return (View) root.getParent().getParent();
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = step(((ViewGroup) root).getChildAt(i), title);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps a step: the first tap downloads its resource, the next opens it; gives the started activity. */
	private static String open(View content, String title) throws Exception {
		// The first tap starts a download and shows a toast; settle lets the download finish, and
		// the second tap starts the viewer, whose class name is returned.
		step(content, title).performClick();
		assertEquals("开始进行下载  请到下载管理中查看进度", ShadowToast.getTextOfLatestToast());
		Host.settle(1500);
		step(content, title).performClick();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
	}

	/**
	 * These are the texts the helper content shows in layout order: three steps, each with a
	 * title, a number and a short line.
	 */
	private static final List<String> STEPS = Arrays.asList("毛毛虫动画", "1", "先看动画", "毛毛虫图片", "2", "看一看毛毛虫",
			"毛毛虫之歌", "3", "一起唱");

	@Test
	public void helperStepsOpenTheirResourcesAndCollectIsSaved() throws Exception {
		Activity helper = openHelper();
		assertTrue(helper instanceof ActiveHelperActivity);
		View content = helper.findViewById(R.id.layout_content);
		assertEquals(STEPS, Host.texts(content));
		// Drawn at 1280x800, the row's steps stand side by side, each with a width, inside the row.
		Host.layOut(main.getWindow().getDecorView(), 1280, 800);
		// previous holds the last step checked, so each following step must start at or past its
		// right edge.
		View previous = null;
		for (String title : Arrays.asList("毛毛虫动画", "毛毛虫图片", "毛毛虫之歌")) {
			View step = step(content, title);
			assertTrue(title, step.getWidth() > 0 && step.getRight() <= ((View) step.getParent()).getWidth());
			assertTrue(title, previous == null || step.getLeft() >= previous.getRight());
			previous = step;
		}
		assertEquals(VideoPlayActivity.class.getName(), open(content, "毛毛虫动画"));
		assertEquals(PhotoPlayAct.class.getName(), open(content, "毛毛虫图片"));

		// The collect button is found by its text inside the title bar.
		Host.click(main.findViewById(R.id.title_bar), "点击收藏");
		Host.settle(500);
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		JSONObject collect = server.received("collects").get(0);
		// The saved collect carries teacher t1 and activity 5001, with the activity's names and
		// class.
		assertEquals(Arrays.asList("t1", "5001", "毛毛虫吃什么", "好饿的毛毛虫", "小班"), Arrays.asList(collect.getString("uid"),
				collect.getString("cd"), collect.getString("activityName"), collect.getString("topicName"), collect.getString("className")));
	}

	@Test
	public void collectAsksForLoginFirstAndIsSavedAfterIt() throws Exception {
		openHelper();
		ZYPreference prefs = ZYPreference.getInstance(RuntimeEnvironment.getApplication());
		String teacher = server.data.getJSONArray("accounts").getJSONObject(0).getJSONObject("teacher").toString();
		// With the login cleared, collect must first ask for login: a toast, UserCenterActivity
		// started for a result, and nothing sent.
		prefs.clearLoginTeacher();
		Host.click(main.findViewById(R.id.title_bar), "点击收藏");
		assertEquals("需要登陆后收藏", ShadowToast.getTextOfLatestToast());
		Intent login = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(UserCenterActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(server.received("collects").isEmpty());

		prefs.storeLoginTeacher(teacher);
		// Storing the login again and handing RESULT_OK back to Main carries the collect on to the
		// server.
		shadowOf(main).receiveResult(login, Activity.RESULT_OK, null);
		Host.settle(500);
		assertEquals("5001", server.received("collects").get(0).getString("cd"));
	}

	@Test
	public void collectedActivitiesListOpensTheHelper() throws Exception {
		ListView list = collectedList("5001", "毛毛虫吃什么");
		// The list's context is the entry activity that Host.follow built.
		Activity entry = (Activity) list.getContext();
		// getView builds row 0 directly, without laying out the list.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(Arrays.asList("毛毛虫吃什么", "[好饿的毛毛虫]", "[小班]", "开始活动"), Host.texts(row));

		row.performClick();
		Host.settle(500);
		// Tapping a row finishes the entry activity and shows the helper as Main's local activity
		// "activehelper".
		assertTrue(entry.isFinishing());
		Activity helper = main.getLocalActivityManager().getActivity("activehelper");
		assertEquals(STEPS, Host.texts(helper.findViewById(R.id.layout_content)));
		// The title is built from the course, the topic, the activity name and the page name.
		assertEquals("角色主题课程 - 好饿的毛毛虫 - 毛毛虫吃什么 - 活动助手",
				((TextView) main.findViewById(R.id.title_textview)).getText().toString());
	}

	@Test
	public void helperOpenedWithItsStepsShowsAnotherCollectedActivitysOwn() throws Exception {
		Activity helper = openHelper();
		ListView list = collectedList("5002", "数一数果子");
		// Tapping 5002's row while 5001's helper is open reuses that same helper page.
		list.getAdapter().getView(0, null, list).performClick();
		Host.settle(500);
		// 5002 has no helper steps, so the page that showed 5001's steps now shows none
		assertEquals(Arrays.asList(), Host.texts(helper.findViewById(R.id.layout_content)));
	}

	/** The collected list that Main's button opens, with this activity collected by t1 on the server. */
	private ListView collectedList(String cd, String activityName) throws Exception {
		// Adding the record to the server's received list makes it show as collected by t1 when
		// the list loads.
		server.received("collects").add(new JSONObject().put("uid", "t1").put("cd", cd)
				.put("activityName", activityName).put("topicName", "好饿的毛毛虫").put("className", "小班"));
		main.findViewById(R.id.btn_active_layout).performClick();
		// Main's button starts the entry activity, and Host.follow builds it.
		Activity entry = Host.follow(main);
		Host.settle(500);
		return (ListView) entry.findViewById(R.id.active_assiant_entry_listview);
	}
}
