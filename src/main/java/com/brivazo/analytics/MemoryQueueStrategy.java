/*
 * In-memory fallback for events the database would not take, kept in a FIFO queue. Nothing is
 * cached per batch, so upload results need no handling here.
 */
package com.brivazo.analytics;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

class MemoryQueueStrategy extends EventStore {

    int maxSize = 100;
    LinkedList<AnalyticsEvent> queue = new LinkedList<AnalyticsEvent>();

    @Override
    List<AnalyticsEvent> filterEvents(List<AnalyticsEvent> segment) {
        // Segments are accepted while the size is at most 100, so the queue can grow past 100 by a
        // whole segment; after that, segments are returned to the caller unstored.
        if (queue.size() > maxSize) {
            return segment;
        } else {
            queue.addAll(segment);
            return null;
        }
    }

    @Override
    EventRouter.Batch fetchBatch(int minCount, int batchSize) {
        // minCount is not used, and an empty queue yields an empty batch rather than null.
        List<AnalyticsEvent> list = new ArrayList<AnalyticsEvent>();
        for (int i = 0; i < batchSize; i++) {
            AnalyticsEvent event = queue.poll();
            if (event == null) {
                break;
            }
            list.add(event);
        }

        return new EventRouter.Batch(list, getCount(), list.hashCode());
    }

    @Override
    void onUploadResult(boolean result, int hash) {
        ;
    }

    boolean isQueueEmpty() {
        return queue.isEmpty();
    }

    @Override
    int getCount() {
        return 2;
    }

}
