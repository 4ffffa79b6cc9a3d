/*
 * Creates and rebuilds the local SQLite store that holds analytics events in one table, with an
 * index on priority. The schema is tied to a single version constant, and any upgrade drops the
 * table and recreates it, so events already stored are discarded.
 */
package com.brivazo.analytics;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

class AnalyticsDbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "mg_analytics";
    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade on the next open, which drops every
     * queued event.
     */
    private static final int version = 1;

    public AnalyticsDbHelper(Context context) {
        super(context, DATABASE_NAME, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i("DBOpenHelper", "db onCreate");
        try {
            String sql = "CREATE TABLE IF NOT EXISTS analytics(id INTEGER PRIMARY KEY, sum INTEGER, did VARCHAR(60), type VARCHAR(10), content TEXT, priority INTEGER, status INTEGER, ext_int INTEGER, ext_text TEXT )";
            db.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This statement sits outside the try, so a failure here is not caught and propagates out
        // of onCreate.
        db.execSQL("CREATE INDEX pr_index ON analytics (priority);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i("DBOpenHelper", "db onUpgrade");
        try {
            String dropSql = "DROP TABLE IF EXISTS analytics";
            db.execSQL(dropSql);
        } catch (Exception e) {
            e.printStackTrace();
        }
        onCreate(db);
    }
}
