/*
 * Inserts, deletes and lists local statistic records (class id, teacher id, local time) through
 * StatisticLocalDataProvider. getInstance is synchronized on the class and the other methods on
 * the single instance, so calls through that instance run one at a time. Inserts do no duplicate
 * check, deletes match on local time and class id, and queryLocalRecord reads back every row.
 */
package com.dranorio.special.pad.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.dranorio.special.pad.data.bean.StatisticLocalRecord;
import com.dranorio.special.pad.provider.StatisticLocalDataProvider;

import java.util.ArrayList;

public class StatisticLocalDataDao {
	private static final String TAG = "statistic_local_data";

	private static StatisticLocalDataDao instance = null;

	private Context mCtx;
	private String[] mStatisticLocalDataProjection;

	private StatisticLocalDataDao(Context context) {
		mCtx = context;
		mStatisticLocalDataProjection = new String[] { "_id", "class_id",
				"teacher_id", "local_time" };
	}

	/**
	 * The context from the first call is kept for all later calls.
	 */
	public static synchronized StatisticLocalDataDao getInstance(Context context) {
		if (instance == null) {
			instance = new StatisticLocalDataDao(context);
		}

		return instance;
	}

	public synchronized void storeStatisticLocaRecord(StatisticLocalRecord statisticLocalRecord) {
		ContentValues values = new ContentValues();

		values.put("class_id", statisticLocalRecord.classId);
		values.put("teacher_id", statisticLocalRecord.teacherId);
		values.put("local_time", statisticLocalRecord.localIime);

		mCtx.getContentResolver().insert(StatisticLocalDataProvider.CONTENT_URI, values);
		Log.i(TAG, "insert data : " + statisticLocalRecord.toString());
	}

	public synchronized void deleteStatisticLocaRecord(StatisticLocalRecord statisticLocalRecord) {
		String where = "local_time = ? and class_id = ?";

		// Deletes every row matching both values, so repeated inserts with the same time and class
		// are all removed together. teacher_id plays no part in the match.
		String[] selectionArgs = new String[] { statisticLocalRecord.localIime, statisticLocalRecord.classId };

		mCtx.getContentResolver().delete(StatisticLocalDataProvider.CONTENT_URI, where, selectionArgs);

		Log.i(TAG, "delete data : " + statisticLocalRecord.toString());
		Log.i(TAG, "where : " + where + "  selectionArgs : " + selectionArgs);
	}

	public synchronized ArrayList<StatisticLocalRecord> queryLocalRecord() {
		ArrayList<StatisticLocalRecord> localRecordArraylist = new ArrayList<StatisticLocalRecord>();

		Cursor cursor = mCtx.getContentResolver().query(StatisticLocalDataProvider.CONTENT_URI, mStatisticLocalDataProjection, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			do {
				StatisticLocalRecord record = new StatisticLocalRecord();
				// Read by index in projection order: 0 is _id (not read), 1 class_id, 2
				// teacher_id, 3 local_time. Reordering mStatisticLocalDataProjection would
				// misassign these fields.
				record.classId = cursor.getString(1);
				record.teacherId = cursor.getString(2);
				record.localIime = cursor.getString(3);

				localRecordArraylist.add(record);
			} while (cursor.moveToNext());
		}

		// When the provider returns null or no rows, the result is an empty list.
		if (cursor != null) {
			cursor.close();
		}
		return localRecordArraylist;
	}
}
