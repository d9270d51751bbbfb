package com.dranorio.special.pad.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import com.dranorio.special.pad.Host;
import com.dranorio.special.pad.R;
import com.dranorio.special.pad.util.ZYPreference;

import de.greenrobot.event.EventBus;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import stubs.StandInServer;

/**
 * Host set-up the AR tests need beyond HostApplication's (candidates for it): a fresh EventBus as in
 * a new process (an earlier test's Main would take the title views), and the services Main starts,
 * created and bound as the system would.
 */
final class GroupHost {

	private GroupHost() {
	}

	/** Main with the stand-ins' teacher t1 logged in, on its AR tab. */
	static ActivityController<Main> arTab(Application app) throws Exception {
		ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
		StandInServer server = Host.start();
		ZYPreference.getInstance(app).storeLoginTeacher(
				server.data.getJSONArray("accounts").getJSONObject(0).getJSONObject("teacher").toString());
		ActivityController<Main> main = Robolectric.buildActivity(Main.class).setup();
		Host.settle(500);
		main.get().findViewById(R.id.btn_arpic_layout).performClick();
		Host.settle(500);
		return main;
	}

	/** The service of that class which the app started, created, its binder handed to bindService. */
	static <T extends Service> ServiceController<T> startedService(Application app, Class<T> type) {
		ServiceController<T> service = null;
		for (Intent started; (started = shadowOf(app).getNextStartedService()) != null;) {
			if (started.getComponent().getClassName().equals(type.getName())) {
				service = Robolectric.buildService(type, started).create();
			}
		}
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, type),
				new ComponentName(app, type), service.get().onBind(null));
		return service;
	}

	/** The innermost current activity of a group. */
	static Activity current(Activity group) {
		Activity child = ((ActivityGroup) group).getLocalActivityManager().getCurrentActivity();
		return child instanceof ActivityGroup ? current(child) : child;
	}
}
