// Stand-in for xUtils 2 (com.lidroid.xutils.util.LogUtils), which no registry serves: only the
// members this project uses.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

	private static final String TAG = "xUtils";

	public static void e(String content, Throwable tr) {
		Log.e(TAG, String.valueOf(content), tr);
	}
}
