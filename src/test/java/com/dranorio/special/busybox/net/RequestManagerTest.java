/*
 * Tests RequestManager against a local HttpServer that echoes the request method and body, or
 * answers 404 with "nope" on /missing. Each listener call is recorded as a string that also tells
 * whether it ran on the main looper. await idles the main looper until enough results have
 * arrived. The tests check that GET and POST succeed with their tags on the main thread, and that
 * a 404 or a refused connection reaches onFailure.
 */
package com.dranorio.special.busybox.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {

	private HttpServer server;
	private String base;
	/**
	 * Written from listener callbacks and read by the polling test, so it is a thread-safe list.
	 */
	private final List<String> results = new CopyOnWriteArrayList<String>();

	@Before
	public void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			boolean missing = exchange.getRequestURI().getPath().equals("/missing");
			// A reply such as "POST {...}" lets the test see both the method and the body that
			// arrived.
			byte[] reply = (missing ? "nope" : exchange.getRequestMethod() + " " + body).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(missing ? 404 : 200, reply.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(reply);
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void getAndPostAnswerOnTheMainThreadWithTheirTags() throws Exception {
		// The results show method 1 arriving as GET and method 2 as POST; each tag must come back
		// unchanged to onSuccess.
		request(base + "/a", 1, null, 7);
		request(base + "/b", 2, "{\"name\":\"小一班\"}", 8);
		await(2);
		assertTrue(results.toString(), results.contains("ok 7 main GET "));
		assertTrue(results.toString(), results.contains("ok 8 main POST {\"name\":\"小一班\"}"));
	}

	@Test
	public void notFoundAndRefusedConnectionReachOnFailure() throws Exception {
		int closedPort;
		// Binds a free port and closes it at once, leaving a port where connections are refused.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			closedPort = socket.getLocalPort();
		}
		request(base + "/missing", 1, null, 1);
		await(1);
		// On a 404 the reply body is passed as content; onFailure gets no tag.
		assertEquals("fail main nope", results.get(0));
		request("http://127.0.0.1:" + closedPort + "/x", 1, null, 2);
		await(2);
		// The content for a refused connection is not fixed, so only the prefix is checked.
		assertTrue(results.get(1), results.get(1).startsWith("fail main "));
	}

	private void request(String url, int method, String body, int tag) {
		RequestManager.Request request = new RequestManager.Request();
		request.url = url;
		request.reqMethod = method;
		request.body = body;
		RequestManager.getInstance(RuntimeEnvironment.getApplication()).requestData(request,
				new RequestManager.DataLoadListener() {
					public void onSuccess(int tag, String content) {
						results.add("ok " + tag + " " + thread() + " " + content);
					}
					public void onFailure(Throwable error, String content) {
						results.add("fail " + thread() + " " + content);
					}
					private String thread() {
						return Looper.myLooper() == Looper.getMainLooper() ? "main" : "other";
					}
				}, tag);
	}

	private void await(int count) throws InterruptedException {
		// Polls every 10 ms for up to 20 seconds, idling the main looper each round so replies
		// posted there are delivered.
		for (long end = System.currentTimeMillis() + 20000; results.size() < count; Thread.sleep(10)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
