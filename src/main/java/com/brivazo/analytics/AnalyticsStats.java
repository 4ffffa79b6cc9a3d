/*
 * Singleton that keeps daily counters for the analytics pipeline: events in, events out,
 * successful and failed uploads, and database damage. Each counter change is written to
 * SharedPreferences at once. Counting happens only while both enabled and reportEnabled are true.
 * countEventIn also checks for a new day, and when one starts, the previous day's counters are
 * sent as a tracked event and reset.
 */
package com.brivazo.analytics;

import android.content.SharedPreferences;

import com.ixronex.utils.ServerTime;
import com.brivazo.analytics.report.EventTracker;

import java.util.HashMap;
import java.util.Map;

class AnalyticsStats {

    private static class InstanceHolder {
        private static final AnalyticsStats INSTANCE = new AnalyticsStats();
    }

    private SharedPreferences prefs;
    /**
     * The counting methods call prefs.edit() once this is true, so prefs has to be set before
     * enabling.
     */
    private boolean enabled = false;

    private boolean reportEnabled = true;

    private int eventInCount;
    private int eventOutCount;
    private int uploadSuccessCount;
    private int uploadFailedCount;
    private int dbDamageCount;
    private int dbSurplusCount;
    /**
     * Day number of the current stats period; 0 means no day has been recorded yet.
     */
    private int logDate;
    /**
     * Counts countEventIn calls so the day check runs only on every third call.
     */
    private int tickCount;

    private AnalyticsStats() {}

    public static AnalyticsStats getInstance() {
        return InstanceHolder.INSTANCE;
    }

    void countEventIn() {
        if (enabled == false || reportEnabled == false) {
            return;
        }
        rollOverDayIfNeeded();
        ++eventInCount;
        prefs.edit().putInt("EventInCount", eventInCount).apply();
    }

    void countEventOut(int count) {
        if (enabled == false || reportEnabled == false) {
            return;
        }
        // count is the size of the uploaded batch, and each call also counts one successful
        // upload; no day check runs here.
        eventOutCount += count;
        ++uploadSuccessCount;
        prefs.edit().putInt("EventOutCount", eventOutCount).putInt("UploadSuccessCount", uploadSuccessCount).apply();
    }

    void countUploadFailed() {
        if (enabled == false || reportEnabled == false) {
            return;
        }
        ++uploadFailedCount;
        prefs.edit().putInt("UploadFailedCount", uploadFailedCount).apply();
    }

    void countDbDamage() {
        if (enabled == false || reportEnabled == false) {
            return;
        }
        ++dbDamageCount;
        prefs.edit().putInt("DbDamageCount", dbDamageCount).apply();
    }

    private void rollOverDayIfNeeded() {
        ++tickCount;
        if (tickCount < 3) {
            return;
        }
        tickCount = 0;
        // Whole days since the epoch after adding a fixed 28800000 ms offset, at 86400000 ms per
        // day; e.g. a server time of 86400000 ms gives day 1.
        int today = (int) ((ServerTime.getServerTime() + 28800000) / 86400000);
        if (logDate == today) {
            return;
        }
        int yesterday = logDate;
        logDate = today;
        prefs.edit().putInt("LogDate", logDate).apply();
        if (yesterday == 0) {
            // no previous day to report
            return;
        }
        // Sends the old day's counters, then resets them for the new day.
        reportDailyStats(yesterday);
    }

    private void reportDailyStats(int yesterday) {
        Map<String, Object> stats = new HashMap<>();
        stats.put("EventInCount", eventInCount);
        stats.put("EventOutCount", eventOutCount);
        stats.put("UploadSuccessCount", uploadSuccessCount);
        stats.put("UploadFailedCount", uploadFailedCount);
        stats.put("DbDamageCount", dbDamageCount);
        // Baseline stored at the last reset minus the rows in the database now, e.g. 40 then and
        // 25 now gives 15.
        stats.put("DbSurplusCount", dbSurplusCount - EventDatabase.getInstance().countEvents());
        stats.put("LogDate", yesterday);
        stats.put("TODAY", logDate);
        EventTracker.getInstance().trackEventNow("000000230", stats);
        resetCounters();
    }

    private void resetCounters() {
        eventInCount = 0;
        eventOutCount = 0;
        uploadSuccessCount = 0;
        uploadFailedCount = 0;
        dbDamageCount = 0;
        // The current row count becomes the baseline for the next report.
        dbSurplusCount = EventDatabase.getInstance().countEvents();
        prefs.edit()
                .putInt("EventInCount", 0)
                .putInt("EventOutCount", 0)
                .putInt("UploadSuccessCount", 0)
                .putInt("UploadFailedCount", 0)
                .putInt("DbDamageCount", 0)
                .putInt("DbSurplusCount", dbSurplusCount)
                .apply();
    }
}
