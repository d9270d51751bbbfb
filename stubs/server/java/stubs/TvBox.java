/*
 * Stand-in for the TV box the pad controls. It announces itself once a second by a UDP datagram
 * (the BRMsg fields as JSON) to 127.0.0.1:8097, and listens on port 8098 of its own address
 * (system property stubs.box.ip, 127.0.0.2 by default: not the pad's own 127.0.0.1, whose
 * announcements the pad ignores) for the pad's command connection. Messages
 * both ways end with "|". It records every message it receives, answers the heartbeat with the
 * heartbeat, and answers a resource to open (ActiveResource JSON, "fileType" set) with the app it
 * then has in front, as {"package":..., "class":...}.
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TvBox {

	public static final int ANNOUNCE_PORT = 8097;
	public static final int COMMAND_PORT = 8098;
	private static final String HEART_BEAT = "000000";
	/** The box's own player app, and the screens it opens each resource type in. */
	private static final String PLAYER = "com.dranorio.special";

	private static TvBox instance;

	public final String ip;
	/** The device id the box announces. */
	public final String id;
	/** Every message received on the command connections, heartbeats included, without the "|". */
	public final List<String> received = Collections.synchronizedList(new ArrayList<String>());
	private final List<Socket> connections = Collections.synchronizedList(new ArrayList<Socket>());
	private final ServerSocket server;
	private final DatagramSocket announcer;

	private TvBox(String ip) throws IOException {
		this.ip = ip;
		this.id = "TVBOX-" + ip;
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(ip, COMMAND_PORT));
		announcer = new DatagramSocket(new InetSocketAddress(ip, 0));
		daemon("tv-box-accept", this::accept);
		daemon("tv-box-announce", this::announce);
	}

	/** Starts the box once per JVM on the address of system property stubs.box.ip and gives it back on later calls. */
	public static synchronized TvBox start() throws IOException {
		if (instance == null) {
			instance = new TvBox(System.getProperty("stubs.box.ip", "127.0.0.2"));
		}
		return instance;
	}

	/**
	 * Stops the box if it runs: no more announcements (which would reach any listener of port 8097
	 * in the JVM), the port closed, the connections dropped. The next start() makes a new box.
	 */
	public static synchronized void stop() throws IOException {
		if (instance != null) {
			instance.announcer.close();
			instance.server.close();
			instance.dropConnections();
			instance = null;
		}
	}

	/** Closes the open command connections, as a box that lost the network would; it keeps listening. */
	public void dropConnections() throws IOException {
		synchronized (connections) {
			for (Socket socket : connections) {
				socket.close();
			}
			connections.clear();
		}
	}

	/** Whether a pad holds a command connection now. */
	public boolean connected() {
		synchronized (connections) {
			for (Socket socket : connections) {
				if (!socket.isClosed()) {
					return true;
				}
			}
			return false;
		}
	}

	private static void daemon(String name, Runnable body) {
		Thread thread = new Thread(body, name);
		thread.setDaemon(true);
		thread.start();
	}

	private void announce() {
		byte[] message;
		try {
			message = new JSONObject().put("ip", ip).put("data", id).put("msgType", 1).put("model", "TvBox")
					.put("port", COMMAND_PORT).put("port2", 0).put("mbit", 0).put("mframe", 0).put("audio", 0)
					.toString().getBytes(StandardCharsets.UTF_8);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		while (!announcer.isClosed()) {
			try {
				announcer.send(new DatagramPacket(message, message.length, InetAddress.getLoopbackAddress(), ANNOUNCE_PORT));
				Thread.sleep(1000);
			} catch (IOException | InterruptedException e) {
				return;
			}
		}
	}

	private void accept() {
		while (!server.isClosed()) {
			try {
				Socket socket = server.accept();
				connections.add(socket);
				daemon("tv-box-connection", () -> serve(socket));
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Socket socket) {
		try (Socket s = socket) {
			InputStream in = s.getInputStream();
			OutputStream out = s.getOutputStream();
			ByteArrayOutputStream message = new ByteArrayOutputStream();
			for (int b; (b = in.read()) != -1;) {
				if (b != '|') {
					message.write(b);
					continue;
				}
				String text = message.toString("UTF-8");
				message.reset();
				received.add(text);
				String reply = reply(text);
				if (reply != null) {
					out.write((reply + "|").getBytes(StandardCharsets.UTF_8));
					out.flush();
				}
			}
		} catch (IOException e) {
			// the connection closed
		} finally {
			connections.remove(socket);
		}
	}

	/** The answer to one message, or null: the heartbeat back, and the app in front after an open. */
	private static String reply(String text) {
		if (HEART_BEAT.equals(text)) {
			return HEART_BEAT;
		}
		try {
			JSONObject json = new JSONObject(text);
			if (!json.has("fileType")) {
				return null;
			}
			String pkg = PLAYER;
			String cls;
			switch (json.optString("fileType")) {
				case "2":
					pkg = json.optString("appPackage");
					cls = json.optString("activityName");
					break;
				case "4":
					cls = PLAYER + ".activity.VideoPlayActivity";
					break;
				case "5":
					cls = PLAYER + ".activity.MusicPlayActivity";
					break;
				case "6":
					cls = PLAYER + ".activity.PhotoPlayActForPad";
					break;
				case "7":
					pkg = "com.vallaria.icontrol.server";
					cls = pkg + ".ScreenSaverActivity";
					break;
				default:
					cls = PLAYER + ".activity.WebActivity";
			}
			return new JSONObject().put("package", pkg).put("class", cls).toString();
		} catch (JSONException e) {
			return null;
		}
	}
}
