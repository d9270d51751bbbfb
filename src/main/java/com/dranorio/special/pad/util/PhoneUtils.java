package com.dranorio.special.pad.util;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers for device state: running task, memory, wifi SSID and wifi IP.
 */
public class PhoneUtils {

	/**
	 * Class name of the activity on top of this app's front task, "" when it cannot be read.
	 */
	@SuppressWarnings("deprecation")
	public static String topRunningTaskClass(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (am != null) {
			// Only the most recent task is asked for; the list can still be empty or lack a top
			// activity, hence the checks below.
			List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
			if (tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null) {
				return tasks.get(0).topActivity.getClassName();
			}
		}
		return "";
	}

	/**
	 * The calendar day of a millisecond time as "yyyy-MM-dd", used to compare days.
	 */
	public static String getDateByTimeStamp(long timeStamp) {
		// A new formatter on each call, as SimpleDateFormat is not thread-safe. It uses the
		// default time zone, so one timestamp can give different days on devices set to different
		// zones.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(timeStamp));
	}

	/**
	 * Total memory in whole GB, rounded up because the system reports less than the nominal
	 * size (a "2GB" device gives about 1.8GB).
	 */
	public static int getTotalRam(Context context) {
		long totalBytes = 0;
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (am != null) {
			ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
			am.getMemoryInfo(info);
			totalBytes = info.totalMem;
		}
		// Falls back to /proc/meminfo when the system service is missing or reports nothing.
		if (totalBytes <= 0) {
			totalBytes = readMemTotalKb() * 1024;
		}
		// Float division, then rounded up: 1,928,331,264 bytes is about 1.796 GB, which gives 2.
		// Zero bytes gives 0.
		return (int) Math.ceil(totalBytes / (1024f * 1024f * 1024f));
	}

	private static long readMemTotalKb() {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader("/proc/meminfo"));
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.startsWith("MemTotal:")) {
					// Every non-digit is dropped, so "MemTotal:  1883136 kB" gives 1883136, a
					// count of kB.
					return Long.parseLong(line.replaceAll("\\D+", ""));
				}
			}
		} catch (IOException | NumberFormatException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// A missing file or no MemTotal line gives 0, so getTotalRam then returns 0.
		return 0;
	}

	/**
	 * SSID of the connected wifi without its quotes, or null when wifi is not connected.
	 */
	@SuppressWarnings("deprecation")
	public static String hasWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm == null ? null : cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (networkInfo == null || !networkInfo.isConnected()) {
			return null;
		}
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wm == null ? null : wm.getConnectionInfo();
		if (wifiInfo == null || wifiInfo.getSSID() == null) {
			return null;
		}
		String ssid = wifiInfo.getSSID();
		// The length check keeps a lone quote character: for "\"" the substring would have an end
		// before its start and throw.
		if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
			ssid = ssid.substring(1, ssid.length() - 1);
		}
		return ssid;
	}

	/**
	 * The wifi IPv4 address as dotted text, e.g. "192.168.1.23"; "0.0.0.0" without one.
	 */
	@SuppressWarnings("deprecation")
	public static String getWifiIp(Context context) {
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wm == null ? null : wm.getConnectionInfo();
		int ip = wifiInfo == null ? 0 : wifiInfo.getIpAddress();
		// The int holds the address in little-endian order.
		return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
	}
}
