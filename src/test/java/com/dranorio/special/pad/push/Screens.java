package com.dranorio.special.pad.push;

import android.app.Activity;
import android.content.Intent;

import com.dranorio.special.pad.Host;
import com.dranorio.special.pad.activity.Main;
import com.dranorio.special.pad.activity.PushToParentActivity;
import com.dranorio.special.pad.event.Event;

import de.greenrobot.event.EventBus;

/** Gets the tests of issue 9 to the push screen the way the app does. */
final class Screens {

	private Screens() {
	}

	/** The activity's push page, opened in the theme tab as its "推送家长" button does (startGroupActivity). */
	static Activity pushPage(Main main, String activeId, String activeName) throws Exception {
		// Main reacts to the PageEvent by opening the page in its tab.
		Event.PageEvent page = new Event.PageEvent();
		page.pageIntent = new Intent(main, PushToParentActivity.class)
				.putExtra(PushToParentActivity.ACTIVE_ID_KEY, activeId)
				.putExtra(PushToParentActivity.ACTIVE_NAME_KEY, activeName);
		EventBus.getDefault().post(page);
		// Gives the page time to load its resources before it is returned.
		Host.settle(2000);
		return Host.page(main);
	}
}
