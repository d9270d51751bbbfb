/*
 * Describes the push_data table to PadBaseProvider: its authority, its content URI, its column
 * names, and a UriMatcher that tells the base class whether a URI names the whole table or a
 * single row. PadDatabaseHelper calls createTable when the database is created, and again when it
 * is upgraded from version 1 or 2.
 */
package com.dranorio.special.pad.provider;

import android.content.UriMatcher;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

public class PushDataProvider extends PadBaseProvider {
    //推送消息表
    public static final String AUTHORITY = "com.dranorio.special.pad.PushDataProvider";
    public static final String TABLE_PATH = "push_data";
    /**
     * Resolves to the authority's content URI with push_data appended as the path.
     */
    public static final Uri CONTENT_URI = Uri.withAppendedPath(
            Uri.parse("content://" + AUTHORITY), TABLE_PATH);

    private static final UriMatcher sURLMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        sURLMatcher.addURI(AUTHORITY, TABLE_PATH, MATCH_TABLE);
        // The # wildcard matches only a numeric segment, so push_data/5 maps to MATCH_ROW while a
        // non-numeric suffix matches nothing.
        sURLMatcher.addURI(AUTHORITY, TABLE_PATH + "/#", MATCH_ROW);
    }

    public static class Columns implements BaseColumns {
        public static final String userId = "userId";
        public static final String classId = "classId";
        public static final String activeId = "activeId";
        public static final String pushTime = "pushTime";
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
        // All four data columns are text, pushTime included, and _ID from BaseColumns is an
        // autoincrementing key.
        db.execSQL("CREATE TABLE push_data"
                + "("
                + Columns._ID + " integer primary key autoincrement, "

                + Columns.userId + " text, "
                + Columns.classId + " text, "
                + Columns.activeId + " text, "
                + Columns.pushTime + " text"
                + ");");
    }
}
