/*
 * Logs in, starts Main and SyncClientService, then polls until ZYPreference records today's date
 * as the last successful run, and checks that the server received a page request for each expected
 * content page, including one reached only through another page's links. A second service instance
 * created on the same day must not request the root page again. crawled returns the query strings
 * received from a given index on, so the count taken before each phase keeps earlier requests out
 * of its check.
 */
package com.dranorio.special.pad.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dranorio.special.pad.Host;
import com.dranorio.special.pad.sync.SyncClientService;
import com.dranorio.special.pad.util.PhoneUtils;
import com.dranorio.special.pad.util.ZYPreference;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stubs.StandInServer;

/**
 * Job 23: the sync service Main starts prefetches the content pages once a day, following their
 * links (stubs/server/ar.json: 3281 links 88101, 88102 and 881; 88101 links 88103).
 */
@RunWith(RobolectricTestRunner.class)
public class OfflinePrefetchTest {

	@Test
	public void contentPagesAreFetchedOnceADay() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		StandInServer server = Host.start();
		ZYPreference prefs = ZYPreference.getInstance(app);
		Host.logIn(server);
		// Requests already received are counted so that crawled(server, before) sees only those
		// made from here on.
		int before = server.received("pages").size();
		Robolectric.buildActivity(Main.class).setup();
		ServiceController<SyncClientService> sync = GroupHost.startedService(app, SyncClientService.class);
		String today = PhoneUtils.getDateByTimeStamp(System.currentTimeMillis());
		// Polls at most 40 times, calling Host.settle(250) between checks and stopping once the
		// date matches; the assertion after the loop reports it if the date never matches.
		for (int i = 0; i < 40 && !today.equals(prefs.getLastPallThreadSuccessTime()); i++) {
			Host.settle(250);
		}
		assertEquals(today, prefs.getLastPallThreadSuccessTime());
		List<String> crawled = crawled(server, before);
		// 88103 is linked from 88101, not from 3281, so its presence shows links are followed past
		// the first level; 881 is expected with gd=4 while the others use gd=8.
		for (String cd : new String[] {"8&cd=3281", "8&cd=88101", "8&cd=88102", "4&cd=881", "8&cd=88103"}) {
			assertTrue(cd, crawled.contains("pg=c&gd=" + cd));
		}
		sync.destroy();

		int again = server.received("pages").size();
		ServiceController<SyncClientService> later = Robolectric.buildService(SyncClientService.class).create();
		Host.settle(1500);
		later.destroy();
		// Only the root page 3281 is checked: a request for it after index again would mean the
		// service crawled a second time on the same day.
		assertFalse("not twice a day", crawled(server, again).contains("pg=c&gd=8&cd=3281"));
	}

	/**
	 * Returns the query field of each page request at index from or later, in arrival order; from
	 * equal to the current size gives an empty list.
	 */
	private static List<String> crawled(StandInServer server, int from) throws Exception {
		List<String> queries = new ArrayList<>();
		List<JSONObject> pages = server.received("pages");
		for (int i = from; i < pages.size(); i++) {
			queries.add(pages.get(i).getString("query"));
		}
		return queries;
	}

}
