package com.dranorio.special.busybox.util;

import android.content.Context;
import android.util.Log;

import com.dranorio.special.busybox.BBApplication;

/**
 * Error lines of the platform, tagged with the app name prefix when the app is a BBApplication.
 */
public class PlatformLog {

	public static void logToPlatformError(Context context, String msg) {
		String tag = "PlatformError";
		Context app = context.getApplicationContext();
		if (app instanceof BBApplication) {
			// e.g. the prefix "Pad" gives the tag "PadPlatformError".
			tag = ((BBApplication) app).getAppNamePrefix() + tag;
		}
		// A null msg is logged as "null", since Log.e does not take a null message.
		Log.e(tag, String.valueOf(msg));
	}
}
