/*
 * Checks that AbsCommenAdapter reads from the list passed to setDataSet, so items added to that
 * list afterward show up after notifyDataSetChanged, and that getView hands each item to the
 * subclass's bindView. The anonymous subclass reuses convertView when one is given and otherwise
 * makes a TextView, then shows the class name.
 */
package com.dranorio.special.pad.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dranorio.special.pad.data.bean.Classes;
import com.dranorio.special.pad.data.bean.CommenData;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AbsCommenAdapterTest {

	@Test
	public void showsChangesToTheCallersListAndBindsEachItem() {
		AbsCommenAdapter<Classes> adapter = new AbsCommenAdapter<Classes>(RuntimeEnvironment.getApplication()) {
			@Override
			public View bindView(CommenData data, View convertView, ViewGroup parent) {
				TextView view = convertView == null ? new TextView(mCtx) : (TextView) convertView;
				view.setText(((Classes) data).name);
				return view;
			}
		};
		// Before setDataSet the count is 0.
		assertEquals(0, adapter.getCount());
		List<Classes> list = new ArrayList<Classes>();
		list.add(classes("小一班"));
		adapter.setDataSet(list);
		Classes added = classes("中二班");
		// The item goes into the caller's list after setDataSet, with no second call; a count of 2
		// and assertSame show the adapter sees that list rather than a copy taken when it was set.
		list.add(added);
		adapter.notifyDataSetChanged();
		assertEquals(2, adapter.getCount());
		assertSame(added, adapter.getItem(1));

		// convertView is null, so bindView makes a new TextView for position 1.
		View view = adapter.getView(1, null, new FrameLayout(RuntimeEnvironment.getApplication()));
		assertEquals("中二班", ((TextView) view).getText().toString());
	}

	private static Classes classes(String name) {
		Classes classes = new Classes();
		classes.name = name;
		return classes;
	}
}
