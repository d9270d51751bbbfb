/*
 * Keeps one push-time row per (userId, classId, activeId) key in PushDataProvider. storePushData
 * upserts: it queries for a row with that key, updates it by its _id if one is found, and inserts
 * otherwise. getPushData queries the same key and copies the row into a new PushTimeData. pushTime
 * is written as text and parsed back to a long on read.
 */
package com.dranorio.special.pad.manager;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.dranorio.special.pad.data.bean.PushTimeData;
import com.dranorio.special.pad.provider.PushDataProvider;

public class PushDataManager {
	private static final String TAG = "PushDataManager";

	private static PushDataManager instance = null;

	private Context mCtx;
	private String[] mPushTimeDataProjection;

	private PushDataManager(Context context) {
		mCtx = context;
		mPushTimeDataProjection = new String[] { "_id", "userId", "classId", "activeId",
				"pushTime" };
	}

	/**
	 * The context passed on the first call is kept for every later call.
	 */
	public static PushDataManager getInstance(Context context) {
		if (instance == null) {
			instance = new PushDataManager(context);
		}

		return instance;
	}

	public void storePushData(PushTimeData pushTimeData) {
		ContentValues values = new ContentValues();
		values.put("userId", pushTimeData.userId);
		values.put("classId", pushTimeData.classId);
		values.put("activeId", pushTimeData.activeId);
		// Saved as a string. getPushData parses it back and falls back to -1 when parsing fails.
		values.put("pushTime", String.valueOf(pushTimeData.pushTime));

		String selection = "userId = ? and classId = ? and activeId = ?";
		String[] selectionArgs = new String[] { String.valueOf(pushTimeData.userId), String.valueOf(pushTimeData.classId),
				String.valueOf(pushTimeData.activeId) };
		Cursor cursor = mCtx.getContentResolver().query(PushDataProvider.CONTENT_URI, mPushTimeDataProjection, selection, selectionArgs, null);
		// Only the first matching row is updated. Any other rows with the same key are left as
		// they are.
		if (cursor != null && cursor.moveToFirst()) {
			long dataId = cursor.getLong(cursor.getColumnIndex("_id"));
			cursor.close();
			mCtx.getContentResolver().update(ContentUris.withAppendedId(PushDataProvider.CONTENT_URI, dataId), values, null, null);
			Log.i(TAG, "update data : " + pushTimeData.toJsonData());
		} else {
			mCtx.getContentResolver().insert(PushDataProvider.CONTENT_URI, values);
			Log.i(TAG, "insert data : " + pushTimeData.toJsonData());
		}
	}

	public PushTimeData getPushData(String userid, String classId, String activeId) {
		PushTimeData pushTimeData = new PushTimeData();
		// A null or empty userid skips the query, and the caller gets a PushTimeData with default
		// field values.
		if (!TextUtils.isEmpty(userid)) {
			String selection = "userId = ? and classId = ? and activeId = ?";
			// String.valueOf turns a null classId or activeId into the text "null", so such a call
			// matches only rows stored with that literal.
			String[] selectionArgs = new String[] { String.valueOf(userid), String.valueOf(classId), String.valueOf(activeId) };
			Log.i(TAG, "select :  " + selection);
			Cursor cursor = mCtx.getContentResolver().query(PushDataProvider.CONTENT_URI, mPushTimeDataProjection, selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				Log.i(TAG, "cursor != null :  " + cursor.moveToFirst());
				cursor.getLong(cursor.getColumnIndex("_id"));
				pushTimeData.userId = cursor.getString(cursor.getColumnIndex("userId"));
				pushTimeData.activeId = cursor.getString(cursor.getColumnIndex("activeId"));

				// -1 marks a pushTime that is missing or not numeric, for example a stored "abc"
				// yields -1.
				long pushtime = -1;
				try {
					pushtime = Long.parseLong(cursor.getString(cursor.getColumnIndex("pushTime")));
				} catch (Exception e) {
				}
				pushTimeData.pushTime = pushtime;
			}

			cursor.close();
			Log.i(TAG, "pushtime data result :  " + pushTimeData.toJsonData());
		}
		return pushTimeData;
	}
}
