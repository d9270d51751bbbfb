/*
 * Checks that Main, started with a stored teacher missing one class, ends up holding the server's
 * two-class teacher in ZYPreference, shows the first class name and some content, and that picking
 * the second class in the class dialog changes both the label and the stored current class.
 */
package com.dranorio.special.pad.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.dranorio.special.pad.Host;
import com.dranorio.special.pad.R;
import com.dranorio.special.pad.util.ZYPreference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.StandInServer;

/** Main with a logged-in teacher: the teacher refreshed from the server, its tab bar, and job 20 (choose the current class). */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

	@Test
	public void classPickerKeepsTheChosenClass() throws Exception {
		StandInServer server = Host.start();
		ZYPreference prefs = ZYPreference.getInstance(RuntimeEnvironment.getApplication());
		// Copies the first account's teacher through its string form, so removing a class from the
		// copy leaves server.data untouched; the stored teacher then has one class where the
		// server has two, which is what the size-2 check after startup tells apart.
		JSONObject stale = new JSONObject(server.data.getJSONArray("accounts").getJSONObject(0).getJSONObject("teacher").toString());
		stale.getJSONArray("classes").remove(1);
		prefs.storeLoginTeacher(stale.toString());
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		Host.settle(1000);
		assertEquals("the server's teacher replaces the stored one", 2, prefs.getLoginTeacher().getClasses().size());
		TextView className = (TextView) main.findViewById(R.id.class_info);
		assertEquals("小一班", className.getText().toString());
		assertTrue(Host.texts(main.findViewById(R.id.content_container)).size() > 0);

		className.performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		ListView list = (ListView) picker.findViewById(R.id.class_listview);
		assertEquals(2, list.getCount());
		// Position 1 is the second class, the one the checks below expect by name and by classId
		// c2.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		picker.findViewById(R.id.btn_normal_confirm).performClick();
		assertEquals("中二班", className.getText().toString());
		assertEquals("c2", prefs.getCurrentClasses().classId);
	}
}
