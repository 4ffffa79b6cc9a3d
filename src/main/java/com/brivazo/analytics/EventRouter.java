/*
 * Routes events to one of three stores by priority and pulls upload batches back out. Priority 5
 * goes to PendingBatchStrategy, which posts a batch at once; priorities 10 and 15 go to
 * IdBatchStrategy, spilling into MemoryQueueStrategy when its insert fails; any other priority is
 * not stored. Upload results come back keyed by store type and batch hash. TaskDispatcher submits
 * route, flush and onResult to its single-worker executor.
 */
package com.brivazo.analytics;

import android.util.SparseArray;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

class EventRouter {

    PendingBatchStrategy pendingStrategy;
    IdBatchStrategy idStrategy;
    MemoryQueueStrategy memoryStrategy;
    /**
     * Keys are each store's getCount value (0, 1, 2), which is how onResult finds the store a
     * batch came from.
     */
    SparseArray<EventStore> strategiesByType;

    Gson gson;

    private EventRouter() {
        // HTML escaping is off, so characters such as < and = in ext values stay literal in
        // content.
        gson = new com.google.gson.GsonBuilder().disableHtmlEscaping().create();
        pendingStrategy = new PendingBatchStrategy();
        idStrategy = new IdBatchStrategy();
        memoryStrategy = new MemoryQueueStrategy();
        strategiesByType = new SparseArray<EventStore>();
        strategiesByType.put(pendingStrategy.getCount(), pendingStrategy);
        strategiesByType.put(idStrategy.getCount(), idStrategy);
        strategiesByType.put(memoryStrategy.getCount(), memoryStrategy);
    }

    public static EventRouter getInstance() {
        return EventRouterHolder.INSTANCE;
    }

    void route(AnalyticsEvent event) {
        event = serialize(event);
        List<AnalyticsEvent> list = new ArrayList<AnalyticsEvent>();
        list.add(event);
        int priority = event.priority;
        switch (priority) {
            case 5:
                pendingStrategy.filterEvents(list);
                break;
            case 10:
            case 15:
                list = idStrategy.filterEvents(list);
                // A non-null list means the database insert failed; those events go to the
                // in-memory queue, which in turn does not keep them once it is over its limit.
                if (list != null) {
                    memoryStrategy.filterEvents(list);
                }
                break;
        }
    }

    void flush(int minCount, int batchSize) {
        Batch batch;
        // Memory-held events are drained before database rows. Example: with 3 events in memory
        // and 50 in the database, flush(1, 20) sends only those 3, because the memory store
        // ignores minCount.
        if (!memoryStrategy.isQueueEmpty()) {
            batch = memoryStrategy.fetchBatch(minCount, batchSize);
        }
        else {
            batch = idStrategy.fetchBatch(minCount, batchSize);
        }
        if (batch == null) {
            return;
        }
        TaskDispatcher.getInstance().postBatch(batch);
    }

    void onResult(int type, boolean result, int hash) {
        // type must be 0, 1 or 2; any other value yields no store.
        EventStore eventStore = strategiesByType.get(type);
        eventStore.onUploadResult(result, hash);
    }

    //-----------------------helper method------------------

    private AnalyticsEvent serialize(AnalyticsEvent event) {
        event.content = gson.toJson(event.ext);
        return event;
    }

    /**
     * One upload unit: its events, the type of the store that built it, and the hash that store
     * uses to find the batch again when the result arrives.
     */
    static class Batch {

        List<AnalyticsEvent> events;
        int type;
        int hash;

        Batch(List<AnalyticsEvent> list, int type, int hash) {
            this.events = list;
            this.type = type;
            this.hash = hash;
        }
    }

    private static final class EventRouterHolder {
        private static final EventRouter INSTANCE = new EventRouter();
    }

}
