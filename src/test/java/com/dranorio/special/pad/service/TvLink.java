package com.dranorio.special.pad.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dranorio.special.pad.Host;
import com.dranorio.special.pad.util.ZYPreference;
import com.vallaria.icontrol.clientsocket.broadcast.BRReceiver;

import java.net.InetAddress;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import stubs.TvBox;

/**
 * The system's part of the TV link in tests (the wifi network, the PadService the app starts), a
 * pad already linked to the box, and looper and click helpers.
 */
final class TvLink {

	private TvLink() {
	}

	/**
	 * Puts the pad on a wifi network at 127.0.0.1 (the box's loopback address shares its prefix),
	 * or off it, and sends CONNECTIVITY_CHANGE as the system would.
	 */
	static void wifi(boolean on) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
		// The network's connected flag follows on as well as its state.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, on);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		// Off leaves no active network at all, as the system reports.
		shadowOf(cm).setActiveNetworkInfo(on ? wifi : null);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("classroom");
		// Called by reflection since the setter is not public.
		ReflectionHelpers.callInstanceMethod(info, "setInetAddress",
				ClassParameter.from(InetAddress.class, InetAddress.getByName(on ? "127.0.0.1" : "0.0.0.0")));
		shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(info);
		// The app's receivers learn of the change only through this broadcast.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Host.settle(200);
	}

	/** Creates and starts PadService for the start the app asked for (other services' starts are passed over). */
	static ServiceController<PadService> startPadService() {
		// Starts of other services are consumed by this loop and lost to later checks.
		for (Intent start; (start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
			if (PadService.class.getName().equals(start.getComponent().getClassName())) {
				// Flags 0 and start id 1, as a first start.
				return Robolectric.buildService(PadService.class, start).create().startCommand(0, 1);
			}
		}
		throw new AssertionError("PadService was not started");
	}

	/** Connected as HostSelectActivity leaves it: the box heard, PadService started for it and linked. */
	static ServiceController<PadService> connect(TvBox box) throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		// The broadcast receiver is initialised first, as the host select screen leaves it.
		BRReceiver.Instance().init();
		ServiceController<PadService> pad = Robolectric.buildService(PadService.class, new Intent(app, PadService.class)
				.putExtra(PadService.SERVER_SOCKET_IP_ADDRESS_KEY, box.ip)
				.putExtra(PadService.SERVER_DEVICE_ID_ADDRESS_KEY, box.id)).create().startCommand(0, 1);
		if (!await(() -> ZYPreference.getInstance(app).getConnectedTv(), 5000)) {
			throw new AssertionError("not connected to the box");
		}
		return pad;
	}

	/** The connection status PadService broadcast last, or null. */
	static String lastStatus() {
		String status = null;
		// The last matching broadcast wins, so earlier statuses are passed over.
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (PadService.ACTION_PAD_CONNECT_TV_STATUS.equals(intent.getAction())) {
				status = intent.getStringExtra(PadService.KEY_PAD_CONNECT_TV_STATUS);
			}
		}
		return status;
	}

	/** The list row of the box (other helpers' boxes may announce too), or -1. */
	static int row(ListView list, TvBox box) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View view = list.getAdapter().getView(i, null, list);
			// Rows are plain TextViews; a box is matched by the IP text it shows.
			if (((TextView) view).getText().toString().contains("IP地址: " + box.ip)) {
				return i;
			}
		}
		return -1;
	}

	/** Runs the main looper until the condition holds, at most timeoutMillis. */
	static boolean await(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
		// Wall clock time: each round runs the looper for 100 ms, so a timeout can overshoot by
		// one round.
		long end = System.currentTimeMillis() + timeoutMillis;
		while (!condition.getAsBoolean()) {
			// False only once the deadline has passed with the condition still false.
			if (System.currentTimeMillis() > end) {
				return false;
			}
			Host.settle(100);
		}
		return true;
	}
}
