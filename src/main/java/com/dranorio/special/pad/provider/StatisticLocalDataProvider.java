/*
 * Describes the statistic_local_data table to PadBaseProvider: its authority, its content URI, its
 * three text columns, and a UriMatcher that separates table URIs from row URIs. PadDatabaseHelper
 * calls createTable when the database is created, and also during an upgrade from version 1 or 2
 * after dropping the old table.
 */
package com.dranorio.special.pad.provider;

import android.content.UriMatcher;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

public class StatisticLocalDataProvider extends PadBaseProvider {
    //本地统计数据表
    public static final String AUTHORITY = "com.dranorio.special.pad.StatisticLocalDataProvider";
    public static final String TABLE_PATH = "statistic_local_data";
    public static final Uri CONTENT_URI = Uri.withAppendedPath(
            Uri.parse("content://" + AUTHORITY), TABLE_PATH);

    private static final UriMatcher sURLMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        sURLMatcher.addURI(AUTHORITY, TABLE_PATH, MATCH_TABLE);
        // The # wildcard accepts only a numeric id, so statistic_local_data/12 yields MATCH_ROW
        // and any other suffix yields NO_MATCH.
        sURLMatcher.addURI(AUTHORITY, TABLE_PATH + "/#", MATCH_ROW);
    }

    public static class Columns implements BaseColumns {
        public static final String teacher_id = "teacher_id";
        public static final String class_id = "class_id";
        public static final String local_time = "local_time";

    }

    @Override
    public String getAuthority() {
        return AUTHORITY;
    }

    @Override
    public String getTablePath() {
        return TABLE_PATH;
    }

    @Override
    public UriMatcher getUriMatcher() {
        return sURLMatcher;
    }

    @Override
    public Uri getContentUri() {
        return CONTENT_URI;
    }

    public static void createTable(SQLiteDatabase db) {
        // There is no IF NOT EXISTS clause, so the table must be absent beforehand, which is why
        // the upgrade path drops it before calling this.
        db.execSQL("CREATE TABLE statistic_local_data"
                + "("
                + Columns._ID + " integer primary key autoincrement, "

                + Columns.class_id + " text, "
                + Columns.teacher_id + " text,"
                + Columns.local_time + " text "
                + ");");
        Log.i("db", "create statistic_local_data table");
    }
}
