/*
 * Database-backed store for priority 10 and 15 events. filterEvents inserts events and keeps a
 * running estimate of unsent rows; fetchBatch queries up to batchSize rows and remembers their ids
 * under the batch hash; onUploadResult deletes those rows on success or returns them to the
 * estimate on failure.
 */
package com.brivazo.analytics;

import com.brivazo.analytics.EventRouter.Batch;

import java.util.ArrayList;
import java.util.List;

public class IdBatchStrategy extends EventStore {

    List<AnalyticsEvent> pending = new ArrayList<AnalyticsEvent>();
    /**
     * With a threshold of 1, every incoming list is written at once.
     */
    int threshold = 1;
    /**
     * Estimate of stored rows not in flight, kept only in memory and starting at 0 for each
     * instance.
     */
    int count;
    int limit = 1000;

    @Override
    List<AnalyticsEvent> filterEvents(List<AnalyticsEvent> segment) {
        pending.addAll(segment);

        if (pending.size() < threshold) {
            return null;
        }

        // Once the count exceeds 1000, limit / 10 = 100 rows are removed through deleteTopPriority
        // before the new insert. Example: a count of 1001 becomes 901.
        if (count > limit) {
            EventDatabase database = getSender();
            database.deleteTopPriority(limit / 10);
            count -= limit / 10;
        }

        EventDatabase sender = getSender();

        if (sender.insertEvents(pending)) {
            count += pending.size();
            pending.clear();
            return null;
        } else {
            // On a failed insert a copy is returned so the caller can keep the events; pending is
            // cleared either way.
            List<AnalyticsEvent> list = new ArrayList<AnalyticsEvent>(pending);
            pending.clear();
            return list;
        }
    }

    @Override
    Batch fetchBatch(int minCount, int batchSize) {
        // Nothing is fetched until the estimate reaches minCount.
        if (count < minCount) {
            return null;
        }

        EventDatabase sender = getSender();
        // collectIds passes the ids of every batch still awaiting an upload result, along with the
        // size limit.
        List<AnalyticsEvent> list = sender.queryEvents(batchSize, collectIds());
        if (list.size() == 0) {
            return null;
        }

        count -= list.size();
        count = Math.max(count, 0);

        // The list hash keys the cache, so two in-flight batches with equal contents would share
        // one entry.
        int hash = list.hashCode();
        saveIds(list, hash);
        return new Batch(list, getCount(), hash);
    }

    @Override
    void onUploadResult(boolean result, int hash) {
        // An unknown hash is ignored. On failure the rows stay in the database and the count
        // grows, so a later fetch can pick them up again.
        List<Integer> ids = (List<Integer>) cache.get(hash);
        cache.remove(hash);
        if (ids == null) {
            return;
        }
        if (result) {
            EventDatabase database = EventDatabase.getInstance();
            database.deleteEventsByIds(ids);
        } else {
            count += ids.size();
        }
    }

    private void saveIds(List<AnalyticsEvent> events, int hash) {
        List<Integer> ids = new ArrayList<Integer>();
        for (AnalyticsEvent event : events) {
            ids.add(event.eventId);
        }
        cache.put(hash, ids);
    }

    private List<Integer> collectIds() {
        int size = cache.size();
        List<Integer> ids = new ArrayList<Integer>();
        for (int i = 0; i < size; i++) {
            ids.addAll((List<Integer>) cache.valueAt(i));
        }
        return ids;
    }

    @Override
    int getCount() {
        return 1;
    }

    EventDatabase getSender() {
        return EventDatabase.getInstance();
    }
}
