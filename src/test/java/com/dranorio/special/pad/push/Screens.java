package com.dranorio.special.pad.push;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;

import com.dranorio.special.pad.Host;
import com.dranorio.special.pad.activity.Main;
import com.dranorio.special.pad.activity.PushToParentActivity;
import com.dranorio.special.pad.event.Event;
import com.dranorio.special.pad.util.ZYPreference;

import de.greenrobot.event.EventBus;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.StandInServer;

/** Gets the tests of issue 9 to the push screen the way the app does. */
final class Screens {

	private Screens() {
	}

	/** Teacher t1 logged in (as the login reply stores it), then Main with its theme tab. */
	static ActivityController<Main> main(StandInServer server) throws Exception {
		ZYPreference.getInstance(RuntimeEnvironment.getApplication()).storeLoginTeacher(
				server.data.getJSONArray("accounts").getJSONObject(0).getJSONObject("teacher").toString());
		ActivityController<Main> main = Robolectric.buildActivity(Main.class).setup();
		Host.settle(1500);
		return main;
	}

	/** The activity's push page, opened in the theme tab as its "推送家长" button does (startGroupActivity). */
	static Activity pushPage(Main main, String activeId, String activeName) throws Exception {
		Event.PageEvent page = new Event.PageEvent();
		page.pageIntent = new Intent(main, PushToParentActivity.class)
				.putExtra(PushToParentActivity.ACTIVE_ID_KEY, activeId)
				.putExtra(PushToParentActivity.ACTIVE_NAME_KEY, activeName);
		EventBus.getDefault().post(page);
		Host.settle(2000);
		return page(main);
	}

	/** The page shown in the innermost group. */
	static Activity page(Activity a) {
		while (a instanceof ActivityGroup && ((ActivityGroup) a).getLocalActivityManager().getCurrentActivity() != null) {
			a = ((ActivityGroup) a).getLocalActivityManager().getCurrentActivity();
		}
		return a;
	}
}
