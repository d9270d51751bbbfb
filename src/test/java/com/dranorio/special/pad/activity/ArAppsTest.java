/*
 * Runs Main's AR tab and its grid of AR apps, filtered by class level and by the first letter
 * picked on an index bar. It then opens one app's picture page, shares it to QQ, and pages through
 * its pictures. App names are read from the grid's items and sorted, so only which apps are shown
 * is checked, not their order. Picture names keep grid order, and the pager's page label is
 * checked as the page changes.
 */
package com.dranorio.special.pad.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.dranorio.special.pad.Host;
import com.dranorio.special.pad.R;
import com.dranorio.special.pad.data.bean.ActiveResource;
import com.dranorio.special.pad.data.bean.AppArPic;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 15: the AR tab's apps by class level and first letter, an app's pictures, the pager, the QQ share. */
@RunWith(RobolectricTestRunner.class)
public class ArAppsTest {

	@Test
	public void appsByClassAndLetterThenAnAppsPicturesPagedAndShared() throws Exception {
		Main main = GroupHost.arTab(RuntimeEnvironment.getApplication()).get();
		Activity type = Host.page(main);
		GridView grid = (GridView) type.findViewById(R.id.gv);
		// The small class level is shown first, with three apps.
		assertEquals(Arrays.asList("AR恐龙", "动物乐园", "海洋世界"), names(grid));

		View root = type.getWindow().getDecorView();
		// Lays out the screen at 1280 by 720 so the index bar has a height to split into letter
		// slots.
		Host.layOut(root, 1280, 720);
		View indexBar = type.findViewById(R.id.indexBar);
		// The bar is split into 27 equal slots, and the touch lands in the middle of slot 4
		// (counting from 0). With a height of 540 each slot is 20 high, so y = 4.5 × 20 = 90. That
		// slot is D, leaving one app.
		touch(indexBar, (4 + 0.5f) * indexBar.getHeight() / 27); // "#", "A", "B", "C", "D"
		assertEquals(Arrays.asList("动物乐园"), names(grid));
		// The middle and big class levels each filter the grid down to a single app.
		type.findViewById(R.id.tv_class_middle).performClick();
		assertEquals(Arrays.asList("水果派对"), names(grid));
		type.findViewById(R.id.tv_class_big).performClick();
		assertEquals(Arrays.asList("太空探险"), names(grid));

		// Goes back to the small class before looking for the app to open. The cell's click is set
		// up by the adapter, so a freshly built cell is clicked.
		type.findViewById(R.id.tv_class_small).performClick();
		for (int i = 0; i < grid.getCount(); i++) {
			if ("动物乐园".equals(((AppArPic) grid.getItemAtPosition(i)).appName)) {
				grid.getAdapter().getView(i, null, grid).performClick();
			}
		}
		Host.settle(300);
		Activity pictures = Host.page(main);
		// Main's shared title bar shows the app's name once its picture page is open.
		assertEquals("AR图库 - 动物乐园", ((TextView) main.findViewById(R.id.title_textview)).getText().toString());
		GridView pictureGrid = (GridView) pictures.findViewById(R.id.gv);
		List<String> pictureNames = new ArrayList<>();
		for (int i = 0; i < pictureGrid.getCount(); i++) {
			pictureNames.add(((ActiveResource) pictureGrid.getItemAtPosition(i)).getFileName());
		}
		assertEquals(Arrays.asList("小猫", "小狗", "小兔"), pictureNames);

		View share = main.findViewById(R.id.share_to_qq_btn);
		assertEquals(View.VISIBLE, share.getVisibility());
		share.performClick();
		// The share button first shows a toast saying QQ is starting. The settle lets its delayed
		// work run.
		assertEquals("正在启动qq，请稍等", ShadowToast.getTextOfLatestToast());
		Host.settle(400);

		pictureGrid.getAdapter().getView(1, null, pictureGrid).performClick();
		Activity pager = Host.follow(pictures);
		TextView pageIndex = (TextView) pager.findViewById(R.id.pageindex);
		// The label counts from 1, so the second picture (index 1) shows 2/3 and page index 2
		// shows 3/3.
		assertEquals("2/3", pageIndex.getText().toString());
		((ViewPager) pager.findViewById(R.id.viewPager)).setCurrentItem(2);
		assertEquals("3/3", pageIndex.getText().toString());
	}

	private static List<String> names(GridView grid) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < grid.getCount(); i++) {
			names.add(((AppArPic) grid.getItemAtPosition(i)).appName);
		}
		// Sorted so that assertions do not depend on the adapter's order.
		Collections.sort(names);
		return names;
	}

	private static void touch(View view, float y) {
		long now = SystemClock.uptimeMillis();
		// A press and release at x = 5 is a tap at height y.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, y, 0));
	}
}
