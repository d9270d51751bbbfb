/*
 * Links the pad to a TvBox through TvLink and drives the remote control. Keys go out from
 * DialogOptionsActivity and an AR resource goes out from ActiveHelperActivity; the test then
 * checks the messages the box receives. It also checks how the two float windows change once the
 * box runs the AR app and then the screen saver. The float views are private fields, read through
 * reflection from the services that ZYApplication holds. tearDown undoes the static AR
 * registration and then releases PadService and the socket singletons.
 */
package com.dranorio.special.pad.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.dranorio.special.pad.Constant;
import com.dranorio.special.pad.Host;
import com.dranorio.special.pad.R;
import com.dranorio.special.pad.activity.ActiveHelperActivity;
import com.dranorio.special.pad.activity.ArResourceListActivity;
import com.dranorio.special.pad.activity.DialogOptionsActivity;
import com.dranorio.special.pad.data.bean.ActiveResource;
import com.dranorio.special.pad.data.bean.AppArPic;
import com.dranorio.special.pad.framework.application.ZYApplication;
import com.vallaria.icontrol.clientsocket.broadcast.BRReceiver;
import com.vallaria.icontrol.clientsocket.xsocket.CommandClientHandler;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.TvBox;

/** Job 18 (remote control): keys and resources go to the box, the float windows follow its foreground app. */
@RunWith(RobolectricTestRunner.class)
public class TvRemoteTest {

	/**
	 * Registered in Constant.package2AppArPicMap during the test so the app treats this package as
	 * an AR app.
	 */
	private static final String AR_APP = "com.example.arzoo";

	private ServiceController<PadService> pad;

	@After
	public void tearDown() throws Exception {
		// The map is static, so the entry would otherwise stay for later tests in the same run.
		Constant.package2AppArPicMap.remove(AR_APP);
		if (pad != null) {
			pad.destroy();
		}
		CommandClientHandler.Instance().stop();
		BRReceiver.Instance().close();
		TvBox.stop();
	}

	@Test
	public void keysAndResourcesReachTheBoxAndTheFloatWindowsFollowItsApp() throws Exception {
		// There is no setUp here. Wifi is switched on before TvLink.connect, which throws an
		// AssertionError if the connected flag is not set within 5 s.
		Application app = RuntimeEnvironment.getApplication();
		Host.start();
		TvBox box = TvBox.start();
		TvLink.wifi(true);
		pad = TvLink.connect(box);

		// Opened with the multi-screen entry hidden by the extra; the end of the AR step still
		// expects that layout to be visible.
		Activity options = Robolectric.buildActivity(DialogOptionsActivity.class, new Intent(app, DialogOptionsActivity.class)
				.putExtra(DialogOptionsActivity.KEY_HIDE_MULT_SCREEN_ENTRY, true)).setup().get();
		// The box receives Android key codes: 24 is KEYCODE_VOLUME_UP and 4 is KEYCODE_BACK. Only
		// their presence is checked, not their order.
		Host.click(options.getWindow().getDecorView(), "音量＋");
		Host.click(options.getWindow().getDecorView(), "返回");
		assertTrue("keys sent", TvLink.await(() -> box.received.contains("{\"sendKeyDownUpSync\":24}")
				&& box.received.contains("{\"sendKeyDownUpSync\":4}"), 3000));

		// An AR app played to the TV from the activity helper; the app knows it as an AR app.
		Constant.package2AppArPicMap.put(AR_APP, new AppArPic());
		ArrayList<ActiveResource> steps = new ArrayList<>();
		steps.add(ActiveResource.createFromJson(new JSONObject().put("id", "r1").put("fileName", "动物园AR")
				.put("fileType", "2").put("appPackage", AR_APP).put("activityName", AR_APP + ".MainActivity")));
		// With activity checking on, a start that no installed activity resolves fails. Launching
		// the resource on the pad therefore produces the toast asserted below, while the resource
		// still goes to the box.
		shadowOf(app).checkActivities(true);
		Activity helper = Robolectric.buildActivity(ActiveHelperActivity.class, new Intent(app, ActiveHelperActivity.class)
				.putExtra("activeId", "a1").putParcelableArrayListExtra("data", steps)).setup().get();
		Host.click(helper.getWindow().getDecorView(), "动物园AR");
		assertEquals("缺少传屏组件", ShadowToast.getTextOfLatestToast());
		// The remote float view is shown once it has a parent, that is, once it has been added to
		// a window.
		View remote = ReflectionHelpers.getField(ZYApplication.getInstance().getmTvRemoteFloatService(), "floatView");
		assertTrue("float shown", TvLink.await(() -> remote.getParent() != null, 3000));
		assertTrue(box.received.stream().anyMatch(m -> m.contains("\"appPackage\":\"" + AR_APP + "\"")));
		assertEquals(View.VISIBLE, remote.findViewById(R.id.control_arlist).getVisibility());
		// The next recorded start is the AR resource list for the package the box is running.
		Intent arList = shadowOf(app).getNextStartedActivity();
		assertEquals(ArResourceListActivity.class.getName(), arList.getComponent().getClassName());
		assertEquals(AR_APP, arList.getStringExtra("app_package_key"));
		// The window float's AR entry shows and carries the package as its tag, so a press on it
		// can tell which app is meant.
		View window = ReflectionHelpers.getField(ZYApplication.getInstance().getWindowFloatService(), "floatView");
		View arEntry = window.findViewById(R.id.iv_win_float_ar_entry);
		assertEquals(View.VISIBLE, arEntry.getVisibility());
		assertEquals(AR_APP, arEntry.getTag());
		assertEquals(View.VISIBLE, options.findViewById(R.id.mult_screen_control_layout).getVisibility());

		// The screen saver from the float window: the box shows it and the float window follows.
		remote.findViewById(R.id.control_screen_saver).performClick();
		assertTrue("screen saver shown", TvLink.await(
				() -> remote.findViewById(R.id.screen_saver_layout).getVisibility() == View.VISIBLE, 3000));
		assertTrue(box.received.stream().anyMatch(m -> m.contains("\"fileType\":\"7\"")));
		assertEquals(View.GONE, remote.findViewById(R.id.media_control_option_panel).getVisibility());
		assertEquals(View.INVISIBLE, arEntry.getVisibility());
		assertNotNull(remote.getParent());
	}
}
