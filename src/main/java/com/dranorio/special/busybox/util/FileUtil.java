/*
 * Checks files by path. A null or empty path counts as absent, and an existing file counts as a
 * package only if the package manager can parse it as an archive.
 */
package com.dranorio.special.busybox.util;

import java.io.File;

import android.content.Context;
import android.text.TextUtils;

public class FileUtil {

	public static boolean isFileExist(String path) {
		return !TextUtils.isEmpty(path) && new File(path).exists();
	}

	/**
	 * True when the file parses as an installable package.
	 */
	public static boolean checkPackageAvailble(Context context, String apkPath) {
		if (!isFileExist(apkPath)) {
			return false;
		}
		return context.getPackageManager().getPackageArchiveInfo(apkPath, 0) != null;
	}
}
