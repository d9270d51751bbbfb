/*
 * Makes the daily statistic upload fail by routing all connections to a closed local port. It then
 * checks that StatisticManager queues the statistic in StatisticLocalDataDao and that
 * LocalRecordActivity, opened from Main's version label, lists it. Waking the retry thread must
 * send the statistic to the server and empty the queue. queued and statistic render a stored
 * record or a sent JSON object as space-separated fields, so that both can be compared as strings.
 */
package com.dranorio.special.pad.push;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.dranorio.special.pad.Host;
import com.dranorio.special.pad.R;
import com.dranorio.special.pad.activity.LocalRecordActivity;
import com.dranorio.special.pad.activity.Main;
import com.dranorio.special.pad.data.bean.StatisticLocalRecord;
import com.dranorio.special.pad.manager.StatisticLocalDataDao;
import com.dranorio.special.pad.manager.StatisticManager;
import com.dranorio.special.pad.util.PhoneUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import stubs.StandInServer;

/**
 * Job 11's daily statistic: sent with a push (PushToParentTest); here the rule that one which fails
 * is queued, listed by LocalRecordActivity (Main's version label) and sent later.
 */
@RunWith(RobolectricTestRunner.class)
public class DailyStatisticTest {

	/**
	 * Today's date in the app's own format, so it compares equal to the dates that the records and
	 * requests hold.
	 */
	private final String today = PhoneUtils.getDateByTimeStamp(System.currentTimeMillis());

	@Test
	public void aStatisticThatFailsIsQueuedListedAndSentLater() throws Exception {
		StandInServer server = Host.start();
		ActivityController<Main> controller = Host.main(server);
		Main main = controller.get();
		ProxySelector direct = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() { // the network is down: every connection is refused
			@Override
			public List<Proxy> select(URI uri) {
				return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
			}
		});
		try {
			StatisticManager.getInstance(main).uploadDailyStatistcData();
			Host.settle(1500);
		} finally {
			ProxySelector.setDefault(direct);
		}
		// queued() gives class, teacher and date, so the failed statistic appears as "c1 t1" plus
		// today's date.
		assertTrue(queued().contains("c1 t1 " + today));
		main.findViewById(R.id.version_info).performClick();
		Activity records = Host.follow(main);
		assertTrue(records instanceof LocalRecordActivity);
		List<String> shown = Host.texts(records.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.containsAll(List.of("c1", "t1", today)));

		// Requests received before the retry are counted, so that only those sent after it are
		// inspected.
		int sent = server.received("statistics").size();
		// the retry thread waits three minutes between rounds; waking it stands for that wait
		((Thread) ReflectionHelpers.getField(StatisticManager.getInstance(main), "statisticThread")).interrupt();
		Host.settle(2000);
		List<String> resent = new ArrayList<>();
		for (JSONObject statistic : server.received("statistics").subList(sent, server.received("statistics").size())) {
			resent.add(statistic(statistic));
		}
		// statistic() puts the teacher before the class, unlike queued(), hence "t1 c1" here
		// against "c1 t1" above.
		assertTrue(resent.contains("t1 c1 " + today));
		assertFalse(queued().contains("c1 t1 " + today));
		// Pausing and resuming Main refreshes the version label that is read next.
		controller.pause().resume();
		assertTrue(((TextView) main.findViewById(R.id.version_info)).getText().toString().endsWith("(2)")); // sent today
		controller.pause().stop().destroy();
	}

	static String statistic(JSONObject sent) throws Exception {
		// The date is read from the key stratTime, spelled as it stands in the request.
		return sent.getString("teacherId") + " " + sent.getString("classId") + " " + sent.getString("stratTime");
	}

	private List<String> queued() {
		List<String> out = new ArrayList<>();
		for (StatisticLocalRecord r : StatisticLocalDataDao.getInstance(RuntimeEnvironment.getApplication()).queryLocalRecord()) {
			// localIime holds the date of a queued record.
			out.add(r.classId + " " + r.teacherId + " " + r.localIime);
		}
		return out;
	}
}
