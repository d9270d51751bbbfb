package com.dranorio.special.pad.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import com.dranorio.special.pad.Host;
import com.dranorio.special.pad.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/** The AR tab, and the services Main starts, created and bound as the system would. */
final class GroupHost {

	private GroupHost() {
	}

	/** Main with the stand-ins' teacher t1 logged in, on its AR tab. */
	static ActivityController<Main> arTab(Application app) throws Exception {
		ActivityController<Main> main = Host.main(Host.start());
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
}
