/*
 * Opens the pad's local SQLite database through one shared helper and builds its schema by asking
 * PushDataProvider and StatisticLocalDataProvider to create their tables. getInstance hands out a
 * single helper bound to the application context. SQLiteOpenHelper then calls onCreate for a new
 * database, or onUpgrade when the stored version is below DB_VERSION.
 */
package com.dranorio.special.pad.provider;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Database helper for the pad's local tables. Provides callbacks to create and
 * upgrade the tables.
 */
public class PadDatabaseHelper extends SQLiteOpenHelper {
    /**
     * The database that lies underneath this content provider
     */
    private static final String DB_NAME = "zhongyouspecial_pad.db";

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade with the stored old version the
     * next time the database is opened.
     */
    private static final int DB_VERSION = 3;
    // Singleton instance
    private static PadDatabaseHelper sInstance;

    private PadDatabaseHelper(Context context) {
        this(context, DB_NAME, null, DB_VERSION);
    }

    private PadDatabaseHelper(
            Context context, String name, SQLiteDatabase.CursorFactory cf, int version) {
        super(context, name, cf, version);
    }

    public static PadDatabaseHelper getInstance(Context ctx) {

        // Use the application context, which will ensure that we do not keep
        // any references to an Activity or other short-lived Context.
        final Context appContext = ctx.getApplicationContext();
        // The helper is created lazily on the first call, and later calls return that same object
        // whatever Context they pass.
        if (sInstance == null) {
            sInstance = new PadDatabaseHelper(appContext);
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {


        PushDataProvider.createTable(db);//消息推送记录表
        StatisticLocalDataProvider.createTable(db);//本地统计数据表
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i("db", "db update oldVersion " + oldVersion + "  newVersion " + newVersion);

        // Versions 1 and 2 fall through to the same path: both tables are dropped if present and
        // recreated empty, so their rows are lost. For example, an upgrade from 1 to 3 enters case
        // 1, rebuilds statistic_local_data and then push_data.
        switch (oldVersion) {
            case 1:
            case 2:
                // A plain DROP TABLE fails on a missing table, so existence is checked first.
                if (sqlTableIsExist(db, StatisticLocalDataProvider.TABLE_PATH)) {
                    db.execSQL("DROP TABLE " + StatisticLocalDataProvider.TABLE_PATH);
                    Log.i("db", "statistic_local_datais  exist ");
                } else {
                    Log.i("db", "statistic_local_datais not exist ");
                }
                StatisticLocalDataProvider.createTable(db);

                if (sqlTableIsExist(db, PushDataProvider.TABLE_PATH)) {
                    db.execSQL("DROP TABLE " + PushDataProvider.TABLE_PATH);
                    Log.i("db", "push_datais  exist ");
                } else {
                    Log.i("db", "push_datais not exist ");
                }
                PushDataProvider.createTable(db);
                break;

            case 3:

                break;
        }

    }

    /**
     * Counts the sqlite_master rows of type table whose name equals the trimmed name. Returns
     * false for a null name, for no match, or for any exception raised by the query.
     */
    private boolean sqlTableIsExist(SQLiteDatabase db, String name) {
        boolean result = false;
        if (name == null) {
            return result;
        }
        try {
            String sql = "select count(*) as c from Sqlite_master  where type ='table' and name =? ";
            Cursor cursor = db.rawQuery(sql, new String[]{name.trim()});
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    result = true;
                }
            }
            cursor.close();

        } catch (Exception e) {
        }
        return result;
    }

}
