/*
 * Singleton wrapper around the SQLite analytics table that stores, counts, queries and deletes
 * events. open must run first; until db is set, the data methods act as closed and return 0, false
 * or an empty list. Inserts are built as SQL text with escaped strings, and id lists are rendered
 * as parenthesized lists for IN and NOT IN clauses. Batch inserts and deletes feed recordResult,
 * which raises a failure count on each failure and lowers it on each success; reaching maxFailures
 * counts database damage in AnalyticsStats and deletes and recreates the database file.
 */
package com.brivazo.analytics;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * event database
 */
class EventDatabase {
    /**
     * Null until open succeeds; isOpen tests only this field.
     */
    SQLiteDatabase db;

    private Context context;

    /**
     * Failure threshold for recordResult; 0 turns failure tracking off.
     */
    private int maxFailures = 10;
    private int failureCount = 0;

    private EventDatabase() {
    }

    void open(Context context) {
        this.context = context;
        try {
            // On SQLiteException db stays null, so later calls behave as if the database were
            // closed.
            db = new AnalyticsDbHelper(context).getWritableDatabase();
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    static final EventDatabase getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static final class InstanceHolder {
        private static final EventDatabase INSTANCE = new EventDatabase();
    }

    /**
     * Query the database for the number of events.
     *
     * @return number of events
     */
    int countEvents() {
        if (!isOpen()) return 0;

        int ret = 0;
        Cursor c = null;
        String statement = "SELECT COUNT(id) AS TOTAL FROM analytics";
        try {
            c = db.rawQuery(statement, null);
            c.moveToFirst();
            if (!c.isAfterLast()) {
                ret = c.getInt(0);
            }
        } catch (Exception e) {
            // Any query error is reported as zero events.
            ret = 0;
        } finally {
            try {
                if (c != null) {
                    c.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

    boolean insertEvents(List<AnalyticsEvent> events) {
        if (!isOpen() || null == events) {
            return false;
        }
        boolean result = false;
        // All inserts share one transaction, so the batch is stored whole or not at all.
        db.beginTransaction();
        try {
            // An empty list, or one holding only nulls, keeps this true and the method returns
            // true.
            result = true;
            for (AnalyticsEvent ev : events) {
                if (ev == null) {
                    continue;
                }
                // After the first failed insert, the short-circuit skips the remaining events. The
                // transaction is then not marked successful, so earlier rows are rolled back and
                // the method returns false.
                if (!result || !insertEvent(ev)) {
                    result = false;
                }
            }
            if (result) {
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            result = false;
        } finally {
            db.endTransaction();
        }
        // Counted once per batch, not once per event.
        recordResult(result);
        return result;
    }

    boolean insertEvent(AnalyticsEvent e) {
        if (!isOpen() || null == e) {
            return false;
        }
        try {
            // Not counted by recordResult; inside insertEvents this statement runs in the batch's
            // transaction.
            db.execSQL("INSERT INTO analytics" + buildInsertValues(e));
            return true;
        } catch (Exception ee) {

        }
        return false;

    }

    List<AnalyticsEvent> queryEvents(int count, List<Integer> idBlackList) {
        return queryEventsSorted(count, idBlackList, true);
    }

    List<AnalyticsEvent> queryEventsSorted(int count, List<Integer> idBlackList, boolean sorted) {
        String where = buildIdList(idBlackList);
        String sql = "SELECT * FROM 'analytics'" +
                (where.equals("()") ? "" : " WHERE id NOT IN " + where);
        if (sorted) {
            sql += " ORDER BY priority";
        }
        // A negative count means no LIMIT clause.
        sql += count < 0 ? "" : " LIMIT " + count;
        return queryBySql(sql);
    }

    boolean deleteEventsByIds(List<Integer> ids) {
        String where = buildIdList(ids);
        // An empty or all-null id list deletes nothing.
        if (where.equals("()")) {
            return true;
        }
        String statement = (where.equals("()") ? "" : " WHERE id IN " + where);
        return executeDelete(statement);
    }

    boolean deleteTopPriority(int count) {
        // Ascending priority order, so the rows with the lowest priority values are deleted; in
        // SQLite a negative LIMIT has no upper bound.
        String sql = "SELECT id FROM 'analytics'  ORDER BY priority LIMIT " + count;
        return executeDelete(" WHERE id IN (" + sql + ")");
    }

    boolean isOpen() {
        return db != null;
    }

    protected boolean executeDelete(String where) {
        if (!isOpen()) {
            return false;
        }
        String sql = "DELETE FROM 'analytics' " + where;
        try {
            db.execSQL(sql);
            // Each successful delete lowers the failure count, and each failed one raises it
            // below.
            recordResult(true);
            return true;
        } catch (Exception e) {

        }
        recordResult(false);
        return false;
    }

    protected List<AnalyticsEvent> queryBySql(String sql) {
        List<AnalyticsEvent> events = new ArrayList<>();
        if (!isOpen()) {
            return events;
        }

        Cursor c = null;
        try {
            c = db.rawQuery(sql, null);
            // Columns are looked up by name, so the SQL must select all nine of them.
            int idColIndex = c.getColumnIndex("id");
            int sumColIndex = c.getColumnIndex("sum");
            int devColIndex = c.getColumnIndex("did");
            int typeColIndex = c.getColumnIndex("type");
            int contentColIndex = c.getColumnIndex("content");
            int priorityColIndex = c.getColumnIndex("priority");
            int statusColIndex = c.getColumnIndex("status");
            int eintColIndex = c.getColumnIndex("ext_int");
            int etxtColIndex = c.getColumnIndex("ext_text");

            c.moveToFirst();
            // An exception mid-read ends the loop, and the rows read before it are still returned.
            while (!c.isAfterLast()) {
                AnalyticsEvent e = new AnalyticsEvent();
                e.eventId = c.getInt(idColIndex);
                e.sum = c.getInt(sumColIndex);
                e.did = c.getString(devColIndex);
                e.type = c.getString(typeColIndex);
                e.content = c.getString(contentColIndex);
                e.priority = c.getInt(priorityColIndex);
                e.status = c.getInt(statusColIndex);
                e.extInt = c.getInt(eintColIndex);
                e.extText = c.getString(etxtColIndex);
                events.add(e);
                c.moveToNext();
            }
        } catch (Exception e) {

        } finally {
            try {
                if (c != null) {
                    c.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return events;
    }

    protected String buildIdList(List<Integer> list) {
        // Builds (a,b,c) from the non-null ids; e.g. [3, null] first gives (3, and the trailing
        // comma is then stripped to (3). An empty, null or all-null list yields ().
        String where = "()";
        try {
            int len = list == null ? 0 : list.size();
            StringBuilder sb = new StringBuilder("(");
            Integer id;
            for (int i = 0; i < len; ++i) {
                id = list.get(i);
                if (id == null) {
                    continue;
                }
                sb.append(id);
                // A comma follows every id except at the last index, so a null at the end leaves a
                // comma that the strip below removes.
                if (i != len - 1) {
                    sb.append(",");
                }
            }
            String tmp = sb.toString();
            if (tmp.endsWith(",")) {
                tmp = tmp.substring(0, tmp.lastIndexOf(","));
            }
            where = tmp + ")";
        } catch (Exception e) {

        }
        return where;
    }

    protected String buildInsertValues(AnalyticsEvent e) {
        if (e == null) {
            return "";
        }
        // The copy turns null strings into empty ones before they are escaped; the numeric values
        // are written as quoted literals.
        AnalyticsEvent event = copyEvent(e);
        // text values are escaped so quotes in them cannot break the statement
        return "(sum,did,type,content,priority,status,ext_int,ext_text) VALUES ( '" + event.sum + "' , " +
                DatabaseUtils.sqlEscapeString(event.did) + " , " +
                DatabaseUtils.sqlEscapeString(event.type) + " , " +
                DatabaseUtils.sqlEscapeString(event.content) + " , '" +
                event.priority + "' , '" +
                event.status + "' , '" +
                event.extInt + "' , " +
                DatabaseUtils.sqlEscapeString(event.extText) + " )";
    }

    /**
     * Returns a new event whose null strings become empty strings and whose null ext becomes a new
     * map; a non-null ext is the same map object, not a copy. A null input yields an event with
     * empty strings and an empty map.
     */
    public AnalyticsEvent copyEvent(AnalyticsEvent a) {
        AnalyticsEvent n = new AnalyticsEvent();
        if (a == null) {
            n.did = "";
            n.type = "";
            n.content = "";
            n.extText = "";
            n.ext = new HashMap<String, Object>();
        } else {
            n.eventId = a.eventId;
            n.sum = a.sum;
            n.did = (a.did == null ? "" : a.did);
            n.status = a.status;
            n.type = (a.type == null ? "" : a.type);
            n.priority = a.priority;
            n.content = (a.content == null ? "" : a.content);
            n.extInt = a.extInt;
            n.extText = (a.extText == null ? "" : a.extText);
            n.ext = (a.ext == null ? new HashMap<String, Object>() : a.ext);
        }
        return n;
    }

    private void recordResult(boolean success) {
        if (maxFailures == 0) {
            return;
        }
        if (!success) {
            ++failureCount;
            // E.g. with maxFailures 10, ten failures in a row trigger a rebuild, while alternating
            // failure and success keeps the count at 0 or 1.
            if (failureCount >= maxFailures) {
                AnalyticsStats.getInstance().countDbDamage();
                recreateDatabase();
            }
        } else if (failureCount > 0) {
            // Never drops below 0.
            --failureCount;
        }
    }

    private void recreateDatabase() {
        // The database file and its journal are removed, then a fresh helper creates the database
        // again.
        db.close();
        if (context.getDatabasePath("mg_analytics").exists()) {
            context.getDatabasePath("mg_analytics").delete();
        }
        if (context.getDatabasePath("mg_analytics-journal").exists()) {
            context.getDatabasePath("mg_analytics-journal").delete();
        }
        AnalyticsDbHelper dbHelper = new AnalyticsDbHelper(context);
        try {
            db = dbHelper.getWritableDatabase();
            // The count resets only when reopening succeeds.
            failureCount = 0;
        } catch (SQLiteException e) {

        }
    }
}
