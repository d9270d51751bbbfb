package org.velvoNo.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Makes sure the web server's folders exist. Each check takes an optional Runnable, run when the
 * folder had to be created.
 */
public class FilesChecker {

	private static final String INDEX_HTML = "<!DOCTYPE html>\n<html>\n<head><meta charset=\"utf-8\"><title>本地服务</title></head>\n"
			+ "<body><h1>本地服务已启动</h1></body>\n</html>\n";

	public static void checkLogPath(String path, Runnable onCreated) {
		if (createFolder(new File(path)) && onCreated != null) {
			onCreated.run();
		}
	}

	public static void checkErrorPath(String path, Runnable onCreated) {
		if (createFolder(new File(path)) && onCreated != null) {
			onCreated.run();
		}
	}

	/**
	 * Also writes a plain index.html when the folder has none.
	 */
	public static void checkWwwPath(String path, Runnable onCreated) {
		File dir = new File(path);
		boolean created = createFolder(dir);
		File index = new File(dir, "index.html");
		if (dir.isDirectory() && !index.exists()) {
			OutputStream out = null;
			try {
				out = new FileOutputStream(index);
				out.write(INDEX_HTML.getBytes("UTF-8"));
			} catch (IOException e) {
				Logger.e("FilesChecker", "cannot write " + index, e);
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		if (created && onCreated != null) {
			onCreated.run();
		}
	}

	/**
	 * Returns true only when the folder was missing and has now been made.
	 */
	private static boolean createFolder(File dir) {
		if (dir.isDirectory()) {
			return false;
		}
		boolean made = dir.mkdirs();
		if (!made) {
			Logger.e("cannot create " + dir);
		}
		return made;
	}
}
