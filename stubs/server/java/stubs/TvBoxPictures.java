/*
 * The HTTP part of the TV box stand-in (the box is a device; TvBox.java holds its discovery and
 * command parts): the AR photo server the pad syncs from, on port 8080 of the box's address
 * (system property stubs.box.ip, 127.0.0.2 by default, as for TvBox). GET /updateInfo answers the
 * box's picture index, a JSON array of {"name", "path", "modifyTime"}; GET /<path><name> answers
 * that picture. The box keeps its pictures in memory as generated PNG images. Like the box's own
 * index, the index keeps an entry whose picture was deleted until the box re-indexes, so fetching
 * it answers 404.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TvBoxPictures {

	private static TvBoxPictures instance;

	private final String ip;
	private final JSONArray index = new JSONArray();
	/** Picture bytes by the path the pad asks for, "/" + path + name. */
	private final Map<String, byte[]> pictures = new HashMap<>();

	private TvBoxPictures(String ip) throws IOException {
		this.ip = ip;
		HttpServer server = HttpServer.create(new InetSocketAddress(ip, 8080), 50);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "tv-box-pictures");
			t.setDaemon(true);
			return t;
		}));
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts the box's picture server once per JVM and gives it back on later calls. */
	public static synchronized TvBoxPictures start() throws IOException {
		if (instance == null) {
			instance = new TvBoxPictures(System.getProperty("stubs.box.ip", "127.0.0.2"));
		}
		return instance;
	}

	/** The box's address, as its announcements give it. */
	public String ip() {
		return ip;
	}

	/** The box with no pictures. */
	public synchronized void clear() {
		while (index.length() > 0) {
			index.remove(0);
		}
		pictures.clear();
	}

	/** An AR photo taken on the box: the picture under path (empty or ending in "/") and its index entry. */
	public synchronized void takePicture(String path, String name, long modifyTime) throws IOException, JSONException {
		index.put(new JSONObject().put("name", name).put("path", path).put("modifyTime", modifyTime));
		pictures.put("/" + path + name, png(name));
	}

	/** Deletes a picture from the box; its entry stays in the index. */
	public synchronized void deletePicture(String path, String name) {
		pictures.remove("/" + path + name);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body;
		String type;
		synchronized (this) {
			if (path.equals("/updateInfo")) {
				body = index.toString().getBytes(StandardCharsets.UTF_8);
				type = "application/json; charset=utf-8";
			} else {
				body = pictures.get(path);
				type = "image/png";
			}
		}
		if (body == null) {
			body = "not found".getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().add("Content-Type", "text/plain");
			ex.sendResponseHeaders(404, body.length);
		} else {
			ex.getResponseHeaders().add("Content-Type", type);
			ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
		}
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** A small picture whose colour comes from its name. */
	private static byte[] png(String name) throws IOException {
		BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(name.hashCode() & 0xffffff));
		g.fillRect(0, 0, 64, 48);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
