package com.dranorio.special.pad.util;

import com.dranorio.special.pad.framework.application.ZYApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bundled sample data for Constant.isDataSimulate; reads the app's assets.
 */
public class TestUtil {

	/**
	 * Name of a file in the app's assets folder.
	 */
	private static final String FEED_BACK_DATA_FILE = "feed_back_data_test.txt";

	/**
	 * The UTF-8 text of an asset file, "" when it cannot be read.
	 */
	public static String getFromAssets(String fileName) {
		InputStream in = null;
		try {
			in = ZYApplication.getInstance().getAssets().open(fileName);
			// The whole asset is held in memory.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// The bytes are decoded all at once, so a multi-byte character that spans two buffer
			// reads stays intact.
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			// A missing or unreadable asset gives "" rather than an exception.
			return "";
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Sample reply of the feedback student list (FeedbackInfo JSON).
	 */
	public static String getFeedBackData() {
		return getFromAssets(FEED_BACK_DATA_FILE);
	}
}
