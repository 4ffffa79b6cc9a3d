/*
 * Abstract event store whose subclasses report the count, fetch batches limited by size and days
 * to keep, filter events and handle upload results keyed by a hash.
 */
package com.brivazo.analytics;

import android.util.SparseArray;

import java.util.List;

/**
 * event store
 */
abstract class EventStore {
    SparseArray<Object> cache = new SparseArray<>();

    /**
     * get event size
     *
     * @return count
     */
    abstract int getCount();

    abstract EventRouter.Batch fetchBatch(int batchSize, int keepDays);

    abstract List<AnalyticsEvent> filterEvents(final List<AnalyticsEvent> events);

    abstract void onUploadResult(boolean success, int hash);
}
