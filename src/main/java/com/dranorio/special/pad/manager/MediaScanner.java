package com.dranorio.special.pad.manager;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

/**
 * Adds downloaded files to the media store so the gallery shows them.
 */
public class MediaScanner {

	private Context mCtx;

	public MediaScanner(Context context) {
		// Uses the application context, so a scanner kept longer than an activity does not hold
		// that activity.
		mCtx = context.getApplicationContext();
	}

	public void scanFile(File file) {
		if (file == null) {
			return;
		}
		MediaScannerConnection.scanFile(mCtx, new String[]{file.getAbsolutePath()}, null, null);
	}
}
