package com.vallaria.icontrol.clientsocket.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.vallaria.icontrol.clientsocket.util.Constants;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BRReceiverTest {

	private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
	/**
	 * Shared with every other user of Instance(); tearDown closes it even when an assertion fails
	 * partway through.
	 */
	private final BRReceiver receiver = BRReceiver.Instance();

	@After
	public void tearDown() {
		receiver.close();
	}

	@Test
	public void keepsAnnouncingBoxesDropsSilentOnesAndForgetsAllOnClose() throws Exception {
		// init comes before any datagram is sent, so the first announcements are heard.
		receiver.init();
		receiver.addReceivers(new IBRReceiver() {
			// Only this test's boxes: a TV box stand-in elsewhere on the machine may announce too.
			@Override public void onReceive(BRMsg msg) { if (msg.data.startsWith("box-")) events.add("receive " + msg.data + " " + msg.ip + ":" + msg.port); }
			@Override public void onClear() { events.add("clear"); }
			@Override public void onRemove(BRMsg msg) { if (msg.data.startsWith("box-")) events.add("remove " + msg.data); }
		});

		send("{msgType:1,data:'box-a',ip:'10.0.0.7',port:9000}");
		send("{msgType:2,data:'box-x',ip:'10.0.0.9'}");
		send("{msgType:1,ip:'10.0.0.8'}");
		send("{msgType:1,data:'box-b',port:9001}");
		assertEquals("receive box-a 10.0.0.7:9000", next());
		assertEquals("receive box-b 127.0.0.1:9001", next());
		assertTrue(receiver.isDeviceAvailable("box-a"));
		assertEquals("10.0.0.7", receiver.GetDeviceIp("box-a"));
		assertEquals("127.0.0.1", receiver.GetDeviceIp("box-b"));
		assertFalse(receiver.isDeviceAvailable("box-x"));
		assertNull(receiver.GetDeviceIp("box-x"));

		// box-a is announced again DEVICE_TIMEOUT - 4 s in. After 5 s more, box-b has been silent
		// for DEVICE_TIMEOUT + 1 s and is removed, while box-a has been silent for only 5 s and
		// survives, provided DEVICE_TIMEOUT exceeds 5 s.
		Thread.sleep(Constants.DEVICE_TIMEOUT - 4000);
		send("{msgType:1,data:'box-a',ip:'10.0.0.7',port:9000}");
		assertEquals("receive box-a 10.0.0.7:9000", next());
		Thread.sleep(5000);
		assertEquals("remove box-b", next());
		assertFalse(receiver.isDeviceAvailable("box-b"));
		assertNull(receiver.GetDeviceIp("box-b"));
		assertTrue(receiver.isDeviceAvailable("box-a"));

		receiver.close();
		assertEquals("clear", next());
		assertFalse(receiver.isDeviceAvailable("box-a"));
		// Any onReceive or onRemove after the clear would still be in the queue here.
		assertTrue("no event after close: " + events, events.isEmpty());
	}

	private String next() throws InterruptedException {
		// A readable text instead of null, so a failed assertEquals shows that the event never
		// came.
		String event = events.poll(3, TimeUnit.SECONDS);
		return event == null ? "nothing within 3 s" : event;
	}

	private static void send(String json) throws Exception {
		byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
		// Each send uses a fresh socket on any free port, closed by try-with-resources, and sends
		// straight to loopback instead of a broadcast address.
		try (DatagramSocket socket = new DatagramSocket()) {
			socket.send(new DatagramPacket(bytes, bytes.length, InetAddress.getByName("127.0.0.1"), Constants.BROADCAST_PORT));
		}
	}
}
