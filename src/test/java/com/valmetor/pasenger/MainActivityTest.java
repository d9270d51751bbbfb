/*
 * Stores a free port as the web server port and makes bindService return a WebServerService binder
 * created by hand. It then opens MainActivity and presses its start button twice. After each press
 * it fetches a written page and a missing one over HTTP on that port. The finally block destroys
 * the service, so the server does not outlive the test.
 */
package com.valmetor.pasenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.dranorio.special.pad.Host;
import com.valmetor.pasenger.velvono.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.velvoNo.helper.PreferenceHelper;
import org.velvoNo.server.WebServerService;

/**
 * The web server screen: the user has stored a port, opens the screen and presses its button;
 * the started server serves the www folder on that port, and again after a second press.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startButtonServesWwwFolderOnStoredPort() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		int port;
		// Port 0 makes the system choose a free port; the socket is closed at once so the web
		// server can bind it.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		// commit() writes synchronously, so the screen reads the port when it is created.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString(app.getString(R.string.pref_port_key), String.valueOf(port)).commit();
		// As the system does for a bound service: bindService hands over the created service's binder.
		ServiceController<WebServerService> service = Robolectric.buildService(WebServerService.class).create();
		// Robolectric binds no real service; this mapping makes the screen's bindService receive
		// this service's binder.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, WebServerService.class),
				new ComponentName(app, WebServerService.class), service.get().onBind(null));
		try {
			MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
			File www = new File(new PreferenceHelper(app).getWwwPath());
			// Creating the screen must already have written index.html into the www folder.
			assertTrue("the screen prepares the www folder", new File(www, "index.html").isFile());
			try (FileOutputStream out = new FileOutputStream(new File(www, "lesson.html"))) {
				out.write("<html><body>小班课程</body></html>".getBytes(StandardCharsets.UTF_8));
			}

			// A second press restarts the server on the same port, and it serves again.
			for (int press = 0; press < 2; press++) {
				screen.findViewById(R.id.start_server).performClick();
				// Lets the start posted by the click run before the request is made.
				Host.settle(300);

				HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/lesson.html").openConnection();
				assertEquals(200, http.getResponseCode());
				assertEquals("text/html", http.getContentType());
				assertEquals("<html><body>小班课程</body></html>", read(http.getInputStream()));
				// Checks for a 404 and reads no body, because a 404 has no regular input stream.
				http = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/missing.html").openConnection();
				assertEquals(404, http.getResponseCode());
			}
		} finally {
			service.destroy();
		}
	}

	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// read returns -1 at the end of the stream; the bytes are decoded as UTF-8 so the Chinese
		// body compares equal.
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}
}
