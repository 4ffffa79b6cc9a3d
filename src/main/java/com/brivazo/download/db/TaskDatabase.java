/*
 * Keeps one process-wide handle to the writable task database and offers lookup, insert and
 * finish-flag updates keyed by url. Each statement runs while holding the TaskDatabase class lock,
 * the same lock the singleton factory uses, so database calls from different threads are
 * serialized. Failures are absorbed: an opening error leaves the handle null, after which each
 * method returns null or does nothing.
 */
package com.brivazo.download.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.brivazo.download.manager.DownloadTask;

public class TaskDatabase {
    private static TaskDatabase instance;
    private SQLiteDatabase database;
    private DownloadDbHelper dbHelper;

    /**
     * A null context leaves both helper and handle null, so queries return null and inserts are
     * skipped.
     */
    private TaskDatabase(Context context) {
        if (context != null) {
            dbHelper = new DownloadDbHelper(context);
            try {
                database = dbHelper.getWritableDatabase();
            } catch (SQLiteException e) {
                database = null;
                e.printStackTrace();
            }
        }
    }

    /**
     * Only the context from the first call is used; later contexts are ignored once the instance
     * exists.
     */
    public static TaskDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (TaskDatabase.class) {
                if (instance == null) {
                    instance = new TaskDatabase(context);
                }
            }
        }
        return instance;
    }

    /**
     * Returns a task built from the first matching row, or null when the url is empty, the
     * database is unavailable, nothing matches or anything throws; TaskManager reads null as not
     * recorded.
     */
    public DownloadTask queryTask(String url) {
        try {
            if (null == dbHelper || TextUtils.isEmpty(url)) {
                return null;
            }
            DownloadTask task = null;
            String sql = TaskSql.queryByUrlSql(url);
            Cursor cursor = null;
            synchronized (TaskDatabase.class) {
                if (null == database) {
                    return null;
                }
                // Only the query runs under the lock; rows are read after the lock is released.
                cursor = database.rawQuery(sql, null);
            }
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // Indices follow the column order in createTableSql: 0 id, 1 url, 2 name holding
                // the save path, 3 isFinish, 4 md5code, 5 version.
                String uri = cursor.getString(1);
                String savePath = cursor.getString(2);
                final int isFinish = cursor.getInt(3);
                final String md5Code = cursor.getString(4);
                final int version = cursor.getInt(5);
                task = new DownloadTask(uri, savePath, "", md5Code, version, isFinish);
            }
            if (cursor != null) {
                cursor.close();
            }
            return task;
        } catch (Throwable e) {
        }
        return null;
    }

    /**
     * Stores the task's name as url, its save path as name, its priority as isFinish and its group
     * as version; each call adds a new row without checking for an existing url.
     */
    public void insertTask(DownloadTask task) {
        if (task != null && dbHelper != null) {
            String url = task.getName();
            String savePath = task.getSavePath();
            int isFinish = task.getPriority();
            synchronized (TaskDatabase.class) {
                if (null == database) {
                    return;
                }
                ContentValues values = new ContentValues();
                values.put("url", url);
                values.put("name", savePath);
                values.put("isFinish", isFinish);
                values.put("md5code", task.getMd5());
                values.put("version", task.getGroup());
                database.insert("taskinfo", null, values);
            }
        }
    }

    public void markFinished(String url) {
        try {
            if (TextUtils.isEmpty(url)) {
                return;
            }
            ContentValues values = new ContentValues();
            values.put("isFinish", 1);
            synchronized (TaskDatabase.class) {
                if (null == database) {
                    return;
                }
                // Updates every row with this url; a url with no row changes nothing.
                database.update("taskinfo", values, "url = ?", new String[]{url});
            }
        } catch (Throwable e) {
        }
    }

    public void markUnfinished(String url) {
        try {
            if (TextUtils.isEmpty(url)) {
                return;
            }
            ContentValues values = new ContentValues();
            values.put("isFinish", 0);
            synchronized (TaskDatabase.class) {
                if (null == database) {
                    return;
                }
                database.update("taskinfo", values, "url = ?", new String[]{url});
            }
        } catch (Throwable e) {
        }
    }

}
