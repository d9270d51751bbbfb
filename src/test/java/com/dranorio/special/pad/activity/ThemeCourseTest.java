/*
 * Drives Main's theme tab, whose page is the current activity of the ActivityGroup registered as
 * "index" in Main's local activity manager; page reads it again after each navigation. Tests cover
 * switching age groups, failure and retry when one class's request is blocked, a theme's weeks,
 * guide book and area activity, dropping extra area activities, downloading all courseware, and
 * the fine channel. Each test gets a fresh Main from setUp; tests that change
 * Constant.IS_FINE_CLASS or RequestBuilder.GD rebuild Main after the change, and tearDown sets
 * both back to false and "8".
 */
package com.dranorio.special.pad.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dranorio.special.pad.Constant;
import com.dranorio.special.pad.Host;
import com.dranorio.special.pad.R;
import com.dranorio.special.pad.net.RequestBuilder;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Jobs 6 (browse theme courses) and 7 (open a theme), from the Main theme tab. */
@RunWith(RobolectricTestRunner.class)
public class ThemeCourseTest {

	/**
	 * Kept so a test can destroy and rebuild Main; tearDown destroys whichever Main is current.
	 */
	private ActivityController<Main> controller;
	private Main main;

	/** The page the theme tab shows. */
	static Activity page(Main main) {
		// The "index" child is an ActivityGroup, and the page on screen is the current activity of
		// that group's own local activity manager, which changes when a theme or guide opens.
		return ((ActivityGroup) main.getLocalActivityManager().getActivity("index")).getLocalActivityManager().getCurrentActivity();
	}

	/** Taps the theme grid's first card. */
	static Activity openFirstTheme(Main main) throws Exception {
		((AdapterView<?>) page(main).findViewById(R.id.gv_act_main3)).getChildAt(0).performClick();
		// page is read again after the click, because opening a theme changes the group's current
		// activity.
		Host.settle(1500);
		return page(main);
	}

	@Before
	public void setUp() throws Exception {
		// Host.main is given a freshly started StandInServer.
		controller = Host.main(Host.start());
		main = controller.get();
	}

	@After
	public void tearDown() {
		controller.destroy();
		// The static settings are put back so a fine-channel test cannot change the requests of
		// later tests.
		Constant.IS_FINE_CLASS = false;
		RequestBuilder.GD = "8";
	}

	@Test
	public void themeTabShowsTheThemesOfEachAgeGroup() throws Exception {
		Activity tab = page(main);
		// The small class is the default selection: the three age tabs are followed by its two
		// themes, and after choosing the middle class only its one theme follows.
		assertEquals(Arrays.asList("小班课程", "中班课程", "大班课程", "好饿的毛毛虫", "我上幼儿园"),
				Host.texts(tab.getWindow().getDecorView()));
		tab.findViewById(R.id.tv_class_middle).performClick();
		Host.settle(1000);
		assertEquals(Arrays.asList("小班课程", "中班课程", "大班课程", "秋天来了"), Host.texts(tab.getWindow().getDecorView()));
	}

	@Test
	public void aClassTheServerLeavesOutShowsNoThemesAndItsRetryReloadsTheClasses() throws Exception {
		// The Main from setUp is destroyed first, so the one started below is built with the
		// changed static settings.
		controller.destroy();
		Constant.IS_FINE_CLASS = true; // the fine channel serves the small class only
		RequestBuilder.GD = "6";
		ProxySelector direct = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() { // the small class's themes fail to load
			@Override
			public List<Proxy> select(URI uri) {
				return Collections.singletonList(uri.toString().endsWith("cd=3401")
						? new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)) : Proxy.NO_PROXY);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
			}
		});
		Activity tab;
		try {
			controller = Host.main(Host.start());
			main = controller.get();
			tab = page(main);
			assertEquals(Arrays.asList("小班课程", "中班课程", "大班课程", "加载失败，请检查网络后重试", "重新加载"),
					Host.texts(tab.getWindow().getDecorView()));
			tab.findViewById(R.id.tv_class_middle).performClick();
		} finally {
			// Restored in finally so a failing assertion cannot leave the failing proxy in place
			// for later tests.
			ProxySelector.setDefault(direct);
		}
		// The retry is clicked after the default selector is back, so the request now goes direct
		// and the small class's theme is expected to load.
		Host.click(tab.getWindow().getDecorView(), "重新加载");
		Host.settle(1000);
		assertEquals(Arrays.asList("小班课程", "中班课程", "大班课程", "好饿的毛毛虫"), Host.texts(tab.getWindow().getDecorView()));
		tab.findViewById(R.id.tv_class_middle).performClick();
		Host.settle(300);
		// On the fine channel the middle class is expected to show 暂无数据 in place of themes.
		assertEquals(Arrays.asList("小班课程", "中班课程", "大班课程", "暂无数据"), Host.texts(tab.getWindow().getDecorView()));
	}

	@Test
	public void themeShowsWeeksCardsGuideBookAndAreaActivity() throws Exception {
		Activity theme = openFirstTheme(main);
		assertTrue(theme instanceof ThemeCourseGroupActivity);
		assertEquals(View.VISIBLE, theme.findViewById(R.id.week_two).getVisibility());
		assertEquals(View.INVISIBLE, theme.findViewById(R.id.week_three).getVisibility());
		assertEquals(Arrays.asList("1", "毛毛虫吃什么", "2", "植物角"), Host.texts(theme.findViewById(R.id.monday_layout)));
		assertEquals(Arrays.asList("1", "数一数果子"), Host.texts(theme.findViewById(R.id.friday_layout)));
		// Week two changes Monday from two entries to one and leaves Tuesday empty.
		theme.findViewById(R.id.week_two).performClick();
		assertEquals(Arrays.asList("1", "毛毛虫吃什么"), Host.texts(theme.findViewById(R.id.monday_layout)));
		assertTrue(Host.texts(theme.findViewById(R.id.tuesday_layout)).isEmpty());

		// Host.click finds the "主题综述" text in Main's title bar; the guide page then becomes the
		// current page.
		Host.click(main.findViewById(R.id.title_bar), "主题综述");
		Host.settle(500);
		Activity guide = page(main);
		// Robolectric's ShadowWebView records the last loadDataWithBaseURL call, so the check
		// reads the HTML handed to the web view.
		assertTrue(shadowOf((WebView) guide.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data.contains("毛毛虫从卵到蝴蝶的一生"));
		guide.findViewById(R.id.theme_target).performClick();
		Host.settle(300);
		assertTrue(Host.texts(guide.findViewById(R.id.content_container_layout)).contains("认识毛毛虫的食物"));
		guide.findViewById(R.id.theme_point).performClick();
		Host.settle(300);
		assertTrue(Host.texts(guide.findViewById(R.id.content_container_layout)).contains("毛毛虫会变成蝴蝶"));
		guide.findViewById(R.id.active_analysis).performClick();
		// Each of the three guide tabs fills content_container_layout; the activity analysis tab
		// gets a longer settle before its check.
		Host.settle(1000);
		assertTrue(Host.texts(guide.findViewById(R.id.content_container_layout)).contains("毛毛虫动画"));

		theme.findViewById(R.id.textview1).performClick();
		Host.settle(500);
		assertTrue(page(main) instanceof AreaActiveActivity);
		// The title joins "主题课程", the theme name and the area activity name with " - ".
		assertEquals("主题课程 - 好饿的毛毛虫 - 感知阶段区域活动", ((TextView) main.findViewById(R.id.title_textview)).getText().toString());
		assertTrue(shadowOf((WebView) page(main).findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data.contains("叶子上的小洞"));
	}

	@Test
	public void aThemeWithMoreAreaActivitiesThanViewsShowsTheFirstThree() throws Exception {
		// The three entries are added to the live server data and removed in finally, so later
		// tests see the original list.
		JSONArray infos = Host.start().data.getJSONObject("content").getJSONObject("4001").getJSONArray("infos");
		int stored = infos.length();
		for (String title : new String[] { "分享#画蝴蝶", "探索#找虫洞", "感知#看叶子" }) {
			infos.put(new JSONObject().put("title", title).put("html", "").put("img", "").put("introduction", ""));
		}
		try {
			Activity theme = openFirstTheme(main);
			// Only the text after "#" is expected on screen, and with four area activities and
			// three views, 画蝴蝶 is the one left out.
			assertEquals(Arrays.asList("植物角", "看叶子", "找虫洞"), Host.texts(theme.findViewById(R.id.area_active_root_layout)));
		} finally {
			while (infos.length() > stored) {
				// Removing at index stored each time works because every removal shifts the later
				// entries down one.
				infos.remove(stored);
			}
		}
	}

	@Test
	public void downloadAllCoursewareFetchesTheThemeResources() throws Exception {
		openFirstTheme(main);
		Host.click(main.findViewById(R.id.title_bar), "下载全部课件");
		// The toast is read right after the click, before the downloads have run.
		assertEquals("添加下载成功", ShadowToast.getTextOfLatestToast());
		Host.settle(3000);
		// The byte lengths expected for the three files once they are saved under
		// DOWNLOAD_SUCCESS_PATH: 2048, 4096 and 3072.
		assertEquals(2048, new File(Constant.DOWNLOAD_SUCCESS_PATH + "caterpillar.jpg").length());
		assertEquals(4096, new File(Constant.DOWNLOAD_SUCCESS_PATH + "caterpillar.mp4").length());
		assertEquals(3072, new File(Constant.DOWNLOAD_SUCCESS_PATH + "caterpillar-song.mp3").length());
		Host.click(main.findViewById(R.id.title_bar), "下载全部课件");
		// With every file already present, a second click is expected to give a different toast.
		assertEquals("已全部下载完成", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void fineChannelThemeListsItsCoursesAndReference() throws Exception {
		controller.destroy();
		Constant.IS_FINE_CLASS = true;
		RequestBuilder.GD = "6";
		controller = Host.main(Host.start());
		main = controller.get();
		Activity theme = openFirstTheme(main);
		// On the fine channel the first theme opens ThemeCourseActivity rather than
		// ThemeCourseGroupActivity, with its stage layout hidden.
		assertTrue(theme instanceof ThemeCourseActivity);
		assertEquals(View.GONE, theme.findViewById(R.id.stage_layout).getVisibility());
		assertEquals(Arrays.asList("1.     毛毛虫吃什么"), Host.texts(theme.findViewById(R.id.theme_gridview)));
		Host.click(main.findViewById(R.id.title_bar), "活动教参");
		Host.settle(500);
		assertTrue(page(main) instanceof GuideBookActivity);
		assertTrue(shadowOf((WebView) page(main).findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data.contains("精编版"));
	}
}
