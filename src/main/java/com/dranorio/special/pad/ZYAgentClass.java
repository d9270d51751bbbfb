package com.dranorio.special.pad;

import android.content.Context;
import android.util.Log;

/**
 * 统计分析封装。The analytics service is not rebuilt: this is a plain stand-in that writes one log
 * line per call and sends nothing.
 */
public class ZYAgentClass {
	/**
	 * Each method writes one info line under this tag and sends nothing.
	 */
	private static final String TAG = "ZYAgent";

	public static void initAnalysis(Context context) {
		Log.i(TAG, "initAnalysis " + context.getClass().getSimpleName());
	}

	/**
	 * key is never written to the log.
	 */
	public static void initAnalysis(Context context, String key, String appId, String channel) {
		Log.i(TAG, "initAnalysis " + context.getClass().getSimpleName() + " appId=" + appId + " channel=" + channel);
	}

	public static void onEvent(Context context, String eventId) {
		Log.i(TAG, "onEvent " + eventId);
	}

	public static void onEvent(Context context, String eventId, String label) {
		Log.i(TAG, "onEvent " + eventId + " : " + label);
	}

	public static void onResume(Context context) {
		Log.i(TAG, "onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.i(TAG, "onPause " + context.getClass().getSimpleName());
	}
}
