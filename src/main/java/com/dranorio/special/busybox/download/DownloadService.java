/*
 * Lazily creates one DownloadManager on the first call and returns that same instance afterward;
 * synchronization keeps concurrent first calls from building two.
 */
package com.dranorio.special.busybox.download;

import android.content.Context;

/**
 * Holds the one DownloadManager of the process.
 */
public class DownloadService {

	private static DownloadManager sDownloadManager;

	public static synchronized DownloadManager getDownloadManager(Context context) {
		if (sDownloadManager == null) {
			sDownloadManager = new DownloadManager();
		}
		return sDownloadManager;
	}
}
