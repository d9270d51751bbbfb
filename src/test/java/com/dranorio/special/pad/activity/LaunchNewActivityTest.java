/*
 * Runs the launcher activity through a first start and through app updates, against the served
 * version entry for the app's own package. The first start opens login, and Main once a teacher is
 * logged in. A higher served version shows an update dialog whose confirm downloads the package
 * and starts its install. A forced update's cancel ends the process, and that exit is caught
 * through a security manager.
 */
package com.dranorio.special.pad.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.dranorio.special.pad.Host;
import com.dranorio.special.pad.R;

import java.security.Permission;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.StandInServer;

/** Jobs 1 (start) and 5 (update the app), from the launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class LaunchNewActivityTest {

	private StandInServer server;
	private JSONObject version;

	@Before
	public void setUp() throws Exception {
		server = Host.start();
		// The version entry the launcher checks at start. The tests change it and tearDown puts it
		// back.
		version = server.data.getJSONObject("versions").getJSONObject("com.dranorio.special.pad");
	}

	@After
	public void tearDown() throws Exception {
		// Back to version 1 with remind 1, so an update set by one test does not show a dialog in
		// the next.
		version.put("version", 1).put("remind", 1);
	}

	@Test
	public void startOpensLoginThenMainOnceATeacherIsStored() throws Exception {
		ActivityController<LaunchNewActivity> controller = Robolectric.buildActivity(LaunchNewActivity.class).setup();
		Activity launch = controller.get();
		Host.settle(1000);
		// With no stored teacher, the launcher's first start opens the login screen.
		Intent login = shadowOf(launch).getNextStartedActivity();
		assertEquals(UserCenterActivity.class.getName(), login.getComponent().getClassName());

		// The login screen covers the launcher; its result comes back before the launcher resumes.
		controller.pause().stop();
		Host.logIn(server);
		controller.restart();
		shadowOf(launch).receiveResult(login, Activity.RESULT_OK, null);
		controller.resume();
		Host.settle(1000);
		assertEquals(Main.class.getName(), shadowOf(launch).getNextStartedActivity().getComponent().getClassName());
		// Main is started once and no further screen follows it.
		assertNull(shadowOf(launch).getNextStartedActivity());
		assertTrue(launch.isFinishing());
	}

	@Test
	public void newerVersionIsDownloadedAndInstalled() throws Exception {
		// A served version above 1 makes the launcher offer an update.
		version.put("version", 2);
		Activity launch = Robolectric.buildActivity(LaunchNewActivity.class).setup().get();
		Host.settle(1000);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("修复已知问题", ((TextView) dialog.findViewById(R.id.update_msg_textview)).getText().toString());
		assertEquals("取消", ((TextView) dialog.findViewById(R.id.update_cancel_btn)).getText().toString());

		dialog.findViewById(R.id.update_confirm_btn).performClick();
		// The 3000 ms settle lets the package download before the install screen starts.
		Host.settle(3000);
		Intent install = shadowOf(launch.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(install.getData().getPath().endsWith("pad-update.apk"));
	}

	@Test
	public void refusingAForcedUpdateClosesTheApp() throws Exception {
		// remind 3 makes the update forced, and cancel then offers to close the app instead.
		version.put("version", 2).put("remind", 3);
		Robolectric.buildActivity(LaunchNewActivity.class).setup();
		Host.settle(1000);
		TextView cancel = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.update_cancel_btn);
		assertEquals("关闭应用", cancel.getText().toString());

		SecurityManager before = System.getSecurityManager();
		// Turns a call to System.exit into a SecurityException carrying the status.
		// checkPermission is left empty so every other check, including setting the old manager
		// back, passes.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(Permission perm) {
			}
		});
		try {
			cancel.performClick();
			// Reached only if the click returned without trying to exit.
			throw new AssertionError("the app did not exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Restores the earlier manager even on failure, so later tests can exit normally.
			System.setSecurityManager(before);
		}
	}
}
