/*
 * Thin wrappers over android.util.Log; the one-argument d logs under the fixed tag "ZYLog".
 */
package com.dranorio.special.busybox.util;

import android.util.Log;

public class ZYLog {

	private static final String TAG = "ZYLog";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}
