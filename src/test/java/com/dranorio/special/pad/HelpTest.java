/*
 * Opens Main with a stored logged-in teacher, switches to the help tab, and reaches its pages
 * through the HelpGroup's LocalActivityManager, where "0" is the help page and "1" the detail
 * page. One test opens a use-help entry, then moves to the next entry, checking the title bar, the
 * previous and next names, and the HTML loaded into the WebView. The other tests the
 * common-question search: empty input gives a toast, matching is case sensitive, the keyword is
 * coloured, and a result opens a detail page without previous or next options. Host.settle runs
 * the main looper so network replies land.
 */
package com.dranorio.special.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dranorio.special.pad.activity.HelpActivity;
import com.dranorio.special.pad.activity.HelpDetailActivity;
import com.dranorio.special.pad.activity.Main;
import com.dranorio.special.pad.activitygroup.HelpGroup;
import com.dranorio.special.pad.util.ZYPreference;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 14, the help tab: use help, detail with previous / next, common questions and their keyword search. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {

	private Main main;
	private HelpGroup group;

	@Before
	public void openHelpTab() throws Exception {
		Host.start();
		// The teacher is stored before Main is built, so Main starts logged in.
		ZYPreference.getInstance(RuntimeEnvironment.getApplication()).storeLoginTeacher("{\"id\":\"t1\",\"name\":\"王老师\","
				+ "\"phone\":\"13800000001\",\"headUrl\":\"\",\"classes\":[{\"classId\":\"c1\",\"className\":\"小一班\","
				+ "\"schoolId\":\"s1\",\"schoolName\":\"阳光幼儿园\"}]}");
		main = Robolectric.buildActivity(Main.class).setup().get();
		Host.settle(500);
		main.findViewById(R.id.btn_help_layout).performClick();
		Host.settle(1500);
		// The tab's group is looked up by the child id that Main uses for the help tab.
		group = (HelpGroup) main.getLocalActivityManager().getActivity(Main.CHILD_ID.HELP.toString());
	}

	@Test
	public void useHelpOpensDetailWithPreviousAndNext() throws Exception {
		HelpActivity help = (HelpActivity) page("0");
		GridView grid = help.findViewById(R.id.use_help_grid);
		// There are two use-help groups, each a grid cell holding its own list of items.
		assertEquals(2, grid.getAdapter().getCount());
		View firstGroup = grid.getChildAt(0);
		assertEquals("入门指南", text(firstGroup, R.id.help_item_name));
		ListView items = firstGroup.findViewById(R.id.help_item_listview);
		// Item rows carry a number prefix such as "2."; the detail page's names below drop it.
		TextView second = items.getChildAt(1).findViewById(R.id.help_item_name);
		assertEquals("2.如何选择班级", second.getText().toString());

		second.performClick();
		Host.settle(1500);
		HelpDetailActivity detail = (HelpDetailActivity) page("1");
		// The title joins "使用帮助 - " with the item name.
		assertEquals("使用帮助 - 如何选择班级", text(main, R.id.title_textview));
		assertEquals("如何登录", text(detail, R.id.pre_page_name));
		assertEquals("如何连接电视", text(detail, R.id.next_page_name));
		assertEquals("<p>点击顶部的班级名称，在弹出的列表中选择当前班级。</p>", loaded(detail));

		detail.findViewById(R.id.next_page_btn).performClick();
		Host.settle(1500);
		assertEquals("使用帮助 - 如何连接电视", text(main, R.id.title_textview));
		// The last item has no next entry, so the next layout is hidden, while previous now points
		// back.
		assertEquals(View.GONE, detail.findViewById(R.id.next_page_layout).getVisibility());
		assertEquals("如何选择班级", text(detail, R.id.pre_page_name));
		assertEquals("<p>点击右上角的连接按钮，在列表中选择同一网络下的电视盒子，信号强度需在50%以上。</p>", loaded(detail));
	}

	@Test
	public void searchMatchesLoadedQuestionNamesCaseSensitively() throws Exception {
		HelpActivity help = (HelpActivity) page("0");
		help.findViewById(R.id.btn_commen_question).performClick();
		Host.settle(1500);
		ListView list = help.findViewById(R.id.commen_question_listview);
		assertEquals(2, list.getAdapter().getCount());
		EditText input = help.findViewById(R.id.search_input_edittext);
		View search = help.findViewById(R.id.btn_commen_question_search);
		GridView results = help.findViewById(R.id.search_result_gridview);

		// Searching with empty input only shows a toast and keeps the full list visible.
		search.performClick();
		assertEquals("请输入关键字进行搜索", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, list.getVisibility());

		input.setText("密码");
		search.performClick();
		Host.settle(300);
		// The question list is hidden once the results show.
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(List.of("Q: 忘记密码怎么办", "Q: 修改密码后无法登录"), rows(results));
		Spanned first = (Spanned) ((TextView) results.getChildAt(0).findViewById(R.id.commen_question_item_name)).getText();
		ForegroundColorSpan red = first.getSpans(0, first.length(), ForegroundColorSpan.class)[0];
		// In "Q: 忘记密码怎么办" the red span covers 密码: "Q: " takes 3 characters and 忘记 takes 2 more, so
		// the span runs from 5 to 7.
		assertEquals(5, first.getSpanStart(red));
		assertEquals(7, first.getSpanEnd(red));

		input.setText("tv");
		search.performClick();
		// Lower-case "tv" matches nothing because matching is case sensitive, and the empty view
		// shows instead.
		assertEquals(0, results.getAdapter().getCount());
		assertEquals(View.VISIBLE, help.findViewById(R.id.search_result_empty_view).getVisibility());
		input.setText("TV");
		search.performClick();
		Host.settle(300);
		assertEquals(List.of("Q: TV盒子如何升级"), rows(results));

		results.getChildAt(0).findViewById(R.id.commen_question_item_name).performClick();
		Host.settle(1500);
		HelpDetailActivity detail = (HelpDetailActivity) page("1");
		assertEquals("使用帮助- 常见问题", text(main, R.id.title_textview));
		// A question opened from the search results hides the previous and next options.
		assertEquals(View.GONE, detail.findViewById(R.id.option_layout).getVisibility());
		assertEquals("<p>盒子联网后会自动检查新版本并提示升级。</p>", loaded(detail));
	}

	private Activity page(String id) {
		return group.getLocalActivityManager().getActivity(id);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static String loaded(HelpDetailActivity detail) {
		WebView web = detail.findViewById(R.id.webView);
		// Fails plainly if nothing was loaded into the WebView yet, before the data given to
		// loadDataWithBaseURL is read.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL() != null);
		return shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	private static List<String> rows(ViewGroup grid) {
		List<String> out = new ArrayList<>();
		// Reads only the children the grid currently holds, in order.
		for (int i = 0; i < grid.getChildCount(); i++) {
			out.add(text(grid.getChildAt(i), R.id.commen_question_item_name));
		}
		return out;
	}
}
