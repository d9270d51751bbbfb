/*
 * Implements the ContentProvider calls over one SQLite table per subclass, taking the table name,
 * authority, content uri and UriMatcher from the subclass. Each call first matches the uri; a row
 * uri is narrowed to its _id by selectionFor and selectionArgsFor, which are always used together
 * so the placeholder and its value line up. Queries register their uri for change notifications,
 * and writes that change rows send them.
 */
package com.dranorio.special.pad.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Base for the pad's table providers over PadDatabaseHelper. Each subclass names one table;
 * its UriMatcher gives 1 for the whole table and 2 for one row by _id ("table/#").
 */
public abstract class PadBaseProvider extends ContentProvider {
    protected static final int MATCH_TABLE = 1;
    protected static final int MATCH_ROW = 2;

    private PadDatabaseHelper mDbHelper;

    public abstract String getAuthority();

    public abstract String getTablePath();

    public abstract UriMatcher getUriMatcher();

    public abstract Uri getContentUri();

    @Override
    public boolean onCreate() {
        mDbHelper = PadDatabaseHelper.getInstance(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        switch (getUriMatcher().match(uri)) {
            case MATCH_TABLE:
                // Example: authority "a" and table "t" give "vnd.android.cursor.dir/vnd.a.t" for
                // the table uri and the matching .item form for a row uri.
                return "vnd.android.cursor.dir/vnd." + getAuthority() + "." + getTablePath();
            case MATCH_ROW:
                return "vnd.android.cursor.item/vnd." + getAuthority() + "." + getTablePath();
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String where = selectionFor(uri, selection);
        String[] whereArgs = selectionArgsFor(uri, selectionArgs);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        Cursor cursor = db.query(getTablePath(), projection, where, whereArgs, null, null, sortOrder);
        if (cursor != null) {
            // Registering the request uri lets change notifications sent on it, or on a row uri
            // below it, reach this cursor.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // A row uri is rejected because the new row's id comes from SQLite, not from the caller.
        if (getUriMatcher().match(uri) != MATCH_TABLE) {
            throw new IllegalArgumentException("Cannot insert into URI " + uri);
        }
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        long rowId = db.insert(getTablePath(), null, values);
        // SQLiteDatabase.insert returns -1 on failure; the caller then gets null and no
        // notification is sent.
        if (rowId < 0) {
            return null;
        }
        Uri rowUri = ContentUris.withAppendedId(getContentUri(), rowId);
        // The notified uri is the new row's uri built from getContentUri, not the uri passed in.
        getContext().getContentResolver().notifyChange(rowUri, null);
        return rowUri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String where = selectionFor(uri, selection);
        String[] whereArgs = selectionArgsFor(uri, selectionArgs);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        int count = db.update(getTablePath(), values, where, whereArgs);
        // A write that matched no rows sends no notification.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String where = selectionFor(uri, selection);
        String[] whereArgs = selectionArgsFor(uri, selectionArgs);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        int count = db.delete(getTablePath(), where, whereArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    /**
     * A row URI adds "_id = ?" to the caller's selection; the id itself goes in as a parameter.
     */
    private String selectionFor(Uri uri, String selection) {
        switch (getUriMatcher().match(uri)) {
            case MATCH_TABLE:
                return selection;
            case MATCH_ROW:
                // Example: a uri ending in /5 with selection "title = ?" gives "(_id = ?) AND
                // (title = ?)"; a null or empty selection leaves just "_id = ?".
                return DatabaseUtils.concatenateWhere(BaseColumns._ID + " = ?", selection);
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    private String[] selectionArgsFor(Uri uri, String[] selectionArgs) {
        if (getUriMatcher().match(uri) == MATCH_ROW) {
            // The id goes first because its placeholder comes first in the where clause; in the
            // example above, args {"x"} become {"5", "x"}.
            String[] id = new String[]{String.valueOf(ContentUris.parseId(uri))};
            return selectionArgs == null ? id : DatabaseUtils.appendSelectionArgs(id, selectionArgs);
        }
        return selectionArgs;
    }
}
