/*
 * Immediate-upload store for priority 5 events. Each incoming segment is queued (up to 100 held),
 * and at once up to 20 events are taken as a batch and posted to the dispatcher. Batches are
 * cached by hash until their result arrives; on failure the events are written to the database.
 */
package com.brivazo.analytics;

import com.brivazo.analytics.EventRouter.Batch;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PendingBatchStrategy extends EventStore {

    int capacity = 100;
    LinkedList<AnalyticsEvent> pendingQueue = new LinkedList<AnalyticsEvent>();

    @Override
    List<AnalyticsEvent> filterEvents(List<AnalyticsEvent> segment) {
        // When 100 events are already waiting, the segment is dropped.
        if (pendingQueue.size() < capacity) {
            pendingQueue.addAll(segment);
        }

        // Up to 20 events leave per call, so with a backlog each new event also drains up to 20
        // waiting ones.
        Batch batch = fetchBatch(1, 20);
        TaskDispatcher.getInstance().postBatch(batch);

        return null;
    }

    @Override
    Batch fetchBatch(int minCount, int batchSize) {
        List<AnalyticsEvent> list = new ArrayList<AnalyticsEvent>();
        for (int i = 0; i < batchSize; i++) {
            AnalyticsEvent event = pendingQueue.poll();
            if (event == null) {
                break;
            }
            list.add(event);
        }
        if (list.isEmpty()) {
            return null;
        }
        int hash = list.hashCode();
        cache.put(hash, list);
        return new Batch(list, getCount(), hash);
    }

    @Override
    void onUploadResult(boolean result, int hash) {
        if (result) {
            cache.remove(hash);
        }
        else {
            // If the database insert also fails, the cache entry is kept.
            List<AnalyticsEvent> list = (List<AnalyticsEvent>) cache.get(hash);
            EventDatabase database = EventDatabase.getInstance();
            if (database.insertEvents(list)) {
                cache.remove(hash);
            }
        }
    }

    @Override
    int getCount() {
        return 0;
    }
}
