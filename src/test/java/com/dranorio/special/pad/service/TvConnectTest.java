/*
 * Drives connecting the pad to a TV under Robolectric, through Main's connect button and through a
 * link that is already up. setUp starts the Host server, a TvBox and a login, and puts the pad on
 * wifi. The first test follows one path: install offer, host selection, connecting, then
 * disconnecting, checking the button drawable, toasts and ZYPreference at each step. The second
 * starts from TvLink.connect and checks how a dropped link and lost wifi are reported. tearDown
 * releases PadService and the singletons, so no socket or listener carries into the next test.
 */
package com.dranorio.special.pad.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dranorio.special.pad.Host;
import com.dranorio.special.pad.R;
import com.dranorio.special.pad.activity.DialogOptionsActivity;
import com.dranorio.special.pad.activity.HostSelectActivity;
import com.dranorio.special.pad.activity.Main;
import com.dranorio.special.pad.util.ZYPreference;
import com.vallaria.icontrol.clientsocket.broadcast.BRReceiver;
import com.vallaria.icontrol.clientsocket.xsocket.CommandClientHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StandInServer;
import stubs.TvBox;

/** Job 17 (connect to a TV) from Main's connect button, and the link rules. */
@RunWith(RobolectricTestRunner.class)
public class TvConnectTest {

	private Application app;
	private TvBox box;
	/**
	 * Set by a test that starts PadService and nulled when the test destroys it itself, so
	 * tearDown destroys it at most once.
	 */
	private ServiceController<PadService> pad;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Host.logIn needs the server that Host.start returns.
		StandInServer server = Host.start();
		box = TvBox.start();
		Host.logIn(server);
		TvLink.wifi(true);
	}

	@After
	public void tearDown() throws Exception {
		if (pad != null) {
			pad.destroy();
		}
		// Both are reached through static Instance() accessors and so outlive a single test; they
		// are stopped and closed here even when an assertion failed.
		CommandClientHandler.Instance().stop();
		BRReceiver.Instance().close();
		TvBox.stop();
	}

	@Test
	public void connectButtonFindsTheBoxConnectsShowsTheStatusAndDisconnects() throws Exception {
		// setup() runs create, start and resume; the settle lets work posted during startup run
		// before the button is read.
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		Host.settle(500);
		View connect = main.findViewById(R.id.btn_connect_status);

		// The screen-transmit client is missing: its install is offered from the app's asset.
		connect.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.update_confirm_btn).performClick();
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(new File(install.getData().getPath()).length() > 0);
		assertTrue("kept in the app's own files", install.getData().getPath().startsWith(app.getFilesDir().getPath()));
		// Once this package is registered, the next click opens host selection instead of the
		// install offer.
		PackageInfo client = new PackageInfo();
		client.packageName = "com.vallaria.icontrol.client";
		shadowOf(app.getPackageManager()).installPackage(client);

		connect.performClick();
		// Robolectric only records the started activity, so the select screen is built here from
		// the recorded intent.
		ActivityController<HostSelectActivity> selectScreen = Robolectric.buildActivity(HostSelectActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		Activity select = selectScreen.get();
		// The text combines the SSID and the address that TvLink.wifi set.
		assertEquals("当前连接WIFI : classroom\nIP地址为:127.0.0.1",
				((TextView) select.findViewById(R.id.tv_connect_wifi)).getText().toString());
		ListView list = select.findViewById(R.id.lv_devices);
		// The row appears only after the box's announcement is heard; TvLink.row matches it by IP
		// because other boxes may announce too.
		assertTrue("box heard", TvLink.await(() -> TvLink.row(list, box) >= 0, 5000));
		int position = TvLink.row(list, box);
		// Picking the row finishes the select screen and stores the box's IP as the TV address;
		// Main then shows the connecting drawable.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		assertTrue(select.isFinishing());
		// The select screen is destroyed so the check below can show that its list no longer
		// follows announcements.
		selectScreen.pause().stop().destroy();
		assertEquals(box.ip, ZYPreference.getInstance(app).getTvIPAddress());
		Host.settle(100);
		assertEquals(R.drawable.btn_control_connecting, shadowOf(connect.getBackground()).getCreatedFromResId());

		// Robolectric does not run service starts, so the PadService start the app requested is
		// created and started by hand.
		pad = TvLink.startPadService();
		assertTrue("connected", TvLink.await(() -> ZYPreference.getInstance(app).getConnectedTv(), 5000));
		assertEquals("已连接电视:" + box.ip, ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.btn_control_connected, shadowOf(connect.getBackground()).getCreatedFromResId());
		View control = main.findViewById(R.id.btn_tv_control);
		assertEquals(View.VISIBLE, control.getVisibility());
		control.performClick();
		assertEquals(DialogOptionsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue("school sent", TvLink.await(() -> box.received.contains("{\"school\":\"阳光幼儿园\\n小一班\"}"), 7000));
		assertEquals("the closed screen no longer hears the box", 0, list.getAdapter().getCount());

		// While connected, the button asks for confirmation, and confirming requests a PadService
		// stop.
		connect.performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(Host.texts(confirm.getWindow().getDecorView()).contains("是否断开连接?"));
		Host.click(confirm.getWindow().getDecorView(), "确定");
		assertEquals(PadService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		// The stop is only recorded, so the test destroys the controller itself and clears pad so
		// tearDown skips it.
		pad.destroy();
		pad = null;
		Host.settle(300);
		assertEquals("连接已断开", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.btn_control_unconnected, shadowOf(connect.getBackground()).getCreatedFromResId());
		assertFalse(ZYPreference.getInstance(app).getConnectedTv());
		assertTrue("box released", TvLink.await(() -> !box.connected(), 3000));
	}

	@Test
	public void aLostConnectionIsReportedAndTheStatusReset() throws Exception {
		// Linked the way HostSelectActivity leaves it, without going through the screens.
		pad = TvLink.connect(box);
		assertEquals(box.ip, ZYPreference.getInstance(app).getConnectedIp());

		// The box drops the link: reported, status reset, and the pad connects again.
		shadowOf(app).clearBroadcastIntents();
		box.dropConnections();
		assertTrue("reported", TvLink.await(() -> !ZYPreference.getInstance(app).getConnectedTv(), 5000));
		assertEquals("", ZYPreference.getInstance(app).getConnectedIp());
		assertEquals("unconnected", TvLink.lastStatus());
		assertTrue("reconnected", TvLink.await(() -> ZYPreference.getInstance(app).getConnectedTv(), 5000));
		// Actions are collected in send order. The entry right after the last BROAD_CONNECT_STATE
		// must be the status broadcast: for [status, BROAD_CONNECT_STATE, status], lastIndexOf
		// gives 1 and index 2 is the status.
		List<String> sent = new ArrayList<>();
		shadowOf(app).getBroadcastIntents().forEach(intent -> sent.add(intent.getAction()));
		assertEquals("the connected status follows with no disconnect between", PadService.ACTION_PAD_CONNECT_TV_STATUS,
				sent.get(sent.lastIndexOf(PadService.BROAD_CONNECT_STATE) + 1));

		// The pad leaves the wifi: reported and the link closed until wifi is back.
		shadowOf(app).clearBroadcastIntents();
		// With wifi off, the pad reports the loss and releases the box.
		TvLink.wifi(false);
		assertTrue("reported", TvLink.await(() -> !ZYPreference.getInstance(app).getConnectedTv(), 3000));
		assertEquals("unconnected", TvLink.lastStatus());
		assertTrue("box released", TvLink.await(() -> !box.connected(), 3000));
	}
}
