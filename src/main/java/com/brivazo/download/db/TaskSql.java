/*
 * Builds the SQL text for creating the task table and for looking up a row by url.
 */
package com.brivazo.download.db;

import android.text.TextUtils;

public class TaskSql {
    public static String createTableSql() {
        String sql = "";
        try {
            sql = String.format("CREATE TABLE %s ( %s INTEGER PRIMARY KEY, %s TEXT, %s TEXT, %s INTEGER, %s TEXT, %s INTEGER)",
                    "taskinfo", "id", "url", "name", "isFinish", "md5code", "version");
        } catch (Exception e) {
        }
        return sql;
    }

    public static String queryByUrlSql(String url) {
        String sql = "";
        // An empty url yields an empty string rather than a query.
        if (TextUtils.isEmpty(url)) {
            return sql;
        }
        // quotes in the url are doubled so the literal stays intact
        sql = String.format("SELECT * FROM %s WHERE %s = '%s'",
                "taskinfo", "url", url.replace("'", "''"));
        // Example: a url of a'b yields WHERE url = 'a''b'.
        return sql;
    }
}
