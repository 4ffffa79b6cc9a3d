/*
 * Opens the "downloadtask" SQLite database at schema version 1 and, when the database is first
 * created, builds its single task table from TaskSql.
 */
package com.brivazo.download.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

public class DownloadDbHelper extends SQLiteOpenHelper {
    public DownloadDbHelper(Context context) {
        super(context, "downloadtask", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = TaskSql.createTableSql();
        // An empty string from createTableSql means formatting failed, so no table is created.
        if (!TextUtils.isEmpty(sql)) {
            db.execSQL(sql);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // TODO: 升级数据库的时候处理
    }
}
