/*
 * Wraps package lookups, install and launch intents, and external-storage size queries.
 * Installed-package lookups go through getPackageInfo, which maps an empty name or an unknown
 * package to null, so callers return false, 0 or "" instead of throwing. Storage figures come from
 * sdCardRoot, and the GB values are rounded to two decimals by toGb.
 */
package com.dranorio.special.busybox.util;

import java.io.File;
import java.util.Locale;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

public class DeviceUtil {

	private static final float GB = 1024F * 1024F * 1024F;

	public static boolean checkApkInstall(Context context, String packageName) {
		return getPackageInfo(context, packageName) != null;
	}

	public static void installApk(Context context, String apkPath) {
		// A missing file or an empty path is ignored without notice. NEW_TASK lets startActivity
		// work when context is not an Activity.
		if (!FileUtil.isFileExist(apkPath)) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	public static void launchApp(Context context, String packageName) {
		if (TextUtils.isEmpty(packageName)) {
			return;
		}
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		// getLaunchIntentForPackage returns null for a package that has no launcher entry or is
		// not installed, and then nothing starts.
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/**
	 * @return the installed version code, 0 when the package is not installed
	 */
	public static int getVersionCodeByPackage(Context context, String packageName) {
		PackageInfo info = getPackageInfo(context, packageName);
		return info == null ? 0 : info.versionCode;
	}

	public static int getVersionCode(Context context) {
		return getVersionCodeByPackage(context, context.getPackageName());
	}

	public static String getCurrentAppVersionName(Context context) {
		PackageInfo info = getPackageInfo(context, context.getPackageName());
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	/**
	 * A meta-data value of the application's manifest entry, "" when it is not set.
	 */
	public static String getMetaData(Context context, String key) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = ai.metaData;
			Object value = metaData == null ? null : metaData.get(key);
			return value == null ? "" : value.toString();
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * e.g. 512 gives "512B", 1536 gives "1.50KB", 3145728 gives "3.00MB".
	 */
	public static String formatAppSize(long size) {
		// The thresholds compare bytes; for example, 1048576 fails the KB branch and gives
		// "1.00MB". The int bound 1073741824 fits without overflow.
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return String.format(Locale.US, "%.2fKB", size / 1024F);
		} else if (size < 1024 * 1024 * 1024) {
			return String.format(Locale.US, "%.2fMB", size / (1024F * 1024F));
		}
		return String.format(Locale.US, "%.2fGB", size / GB);
	}

	/**
	 * Space left on the SD card in MB.
	 */
	public static long getAvaliableSdCarsSize() {
		// Usable space is what this app may write and can be below free space; integer division
		// floors, so 1.9 MB gives 1.
		return sdCardRoot().getUsableSpace() / 1024 / 1024;
	}

	/**
	 * Size of the SD card in GB, two decimals.
	 */
	public static float getSdCardSize() {
		return toGb(sdCardRoot().getTotalSpace());
	}

	public static float getUsedSdCardSize() {
		File root = sdCardRoot();
		// Used space is total minus free space, while getLeftSdCarsSize reports the smaller usable
		// figure, so used plus left can fall short of the total.
		return toGb(root.getTotalSpace() - root.getFreeSpace());
	}

	public static float getLeftSdCarsSize() {
		return toGb(sdCardRoot().getUsableSpace());
	}

	private static float toGb(long bytes) {
		// For example, 2684354560 bytes is 2.5 GB; times 100 gives 250, rounding keeps 250, and
		// dividing by 100 gives 2.5.
		return Math.round(bytes / GB * 100F) / 100F;
	}

	/**
	 * The external storage folder, or its nearest existing parent while it is not created yet.
	 */
	private static File sdCardRoot() {
		File root = Environment.getExternalStorageDirectory();
		// Walking up the parents lets the size calls work before the storage folder exists; when
		// no ancestor exists, "/" is used.
		while (root != null && !root.exists()) {
			root = root.getParentFile();
		}
		return root != null ? root : new File("/");
	}

	private static PackageInfo getPackageInfo(Context context, String packageName) {
		// getPackageInfo throws NameNotFoundException for unknown packages, so null here means not
		// installed.
		if (TextUtils.isEmpty(packageName)) {
			return null;
		}
		try {
			return context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
