/*
 * Singleton that sends batches of events: upload turns a batch into text, hands it to
 * NetworkUploader and tracks pending uploads in inFlightCount. Both callback outcomes decrement
 * that count, update AnalyticsStats and report the result to TaskDispatcher; a success also asks
 * TaskDispatcher to route more events with keepDays and batchSize.
 */
package com.brivazo.analytics;

import java.util.List;

/**
 * upload events
 */
class EventUploader {
    int batchSize = 20;
    int keepDays = 5;
    int maxRetryCount = 4;
    int maxCacheSize = 10;
    int inFlightCount;

    private final static class InstanceHolder {
        private final static EventUploader INSTANCE = new EventUploader();
    }

    private EventUploader() {
    }

    public static EventUploader getInstance() {
        return InstanceHolder.INSTANCE;
    }

    void reset() {

    }

    void upload(final EventRouter.Batch batch) {
        String content = serializeEvents(batch.events);
        ++inFlightCount;
        // Read now because the callback runs later and needs the batch size for the event-out
        // count.
        int batchedCount = batch.events.size();
        NetworkUploader.getInstance().upload(content, new NetworkUploader.UploadCallback(batch.type, batch.hash) {
            @Override
            void onFailure(int errorCode, String message) {
                --inFlightCount;
                AnalyticsStats.getInstance().countUploadFailed();
                TaskDispatcher.getInstance().notifyBatchResult(code, false, this.subCode);
            }

            @Override
            void onSuccess() {
                --inFlightCount;
                AnalyticsStats.getInstance().countEventOut(batchedCount);
                TaskDispatcher.getInstance().notifyBatchResult(code, true, this.subCode);
                try {
                    TaskDispatcher.getInstance().submitRoute(keepDays, batchSize);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * One line per event, with sum, did, type and content separated by tabs; e.g. 1, d, t, c gives
     * 1\td\tt\tc followed by a newline, and an empty list gives an empty string.
     */
    private String serializeEvents(List<AnalyticsEvent> events) {
        final StringBuilder sb = new StringBuilder();
        for (AnalyticsEvent ev : events) {
            sb.append(ev.sum);
            sb.append('\t');
            sb.append(ev.did);
            sb.append('\t');
            sb.append(ev.type);
            sb.append('\t');
            sb.append(ev.content);
            sb.append('\n');
        }
        return sb.toString();
    }
}
