/*
 * Forwards each message to Android's log and keeps a copy in one shared buffer, so text logged
 * since the last clean() can be read back as one string.
 */
package org.velvoNo.util;

import android.util.Log;

public class Logger {

	public static final String TAG = "VelvoNo";
	/**
	 * When false, calls neither buffer nor log anything.
	 */
	public static boolean enableLog = true;
	
	/**
	 * Each message is stored with a trailing newline: d("a") then w("b") gives "a\nb\n".
	 */
	private static StringBuffer buff = new StringBuffer();

	public static void d(String msg) {
		if (enableLog) {
			buff.append(msg + "\n");
			Log.d(TAG, msg);
		}
	}

	public static void d(String tag, String msg) {
		if (enableLog) {
			buff.append(msg + "\n");
			Log.d(tag, msg);
		}
	}

	public static void e(String msg) {
		if (enableLog) {
			buff.append(msg + "\n");
			Log.e(TAG, msg);
		}
	}

	public static void e(String msg, Exception e) {
		if (enableLog) {
			buff.append(msg + "\n");	
			Log.e(TAG, msg, e);
		}
	}
	
	public static void e(String tag, String msg) {
		if (enableLog) {
			buff.append(msg + "\n");
			Log.e(tag, msg);
		}
	}

	public static void e(String tag, String msg, Exception e) {
		if (enableLog) {
			// Only here the exception's message is buffered too, on its own line; Android's log
			// gets msg alone.
			buff.append(msg + "\n" + e.getMessage() + "\n");
			Log.e(tag, msg);
		}
	}
	
	public static void w(String msg) {
		if (enableLog) {
			buff.append(msg + "\n");
			Log.w(TAG, msg);
		}
	}

	public static void i(String msg) {
		if (enableLog) {
			buff.append(msg + "\n");
			Log.i(TAG, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (enableLog) {
			buff.append(msg + "\n");
			Log.i(tag, msg);
		}
	}
	
	public static void clean() {
		buff.setLength(0);
	}
	
	public static String getLogString(){
		return buff.toString();
	}

}
