/*
 * Forwards events to the collector service registered as event_collection, and queues them while
 * that service is not open. A status listener caches the collector on open and drains the queue in
 * order. It clears the collector on close or error, so later events queue again. The log helpers
 * skip the collector and call EventTracker directly.
 */
package com.brivazo.tracking.service;

import android.text.TextUtils;

import com.brivazo.analytics.report.EventTracker;
import com.brivazo.commanager.service.MGServiceContainer;
import com.brivazo.commanager.service.StatusListener;
import com.brivazo.tracking.EventCollector;
import com.brivazo.vegetaglass.BaseEvent2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

public class EventCollectionManager implements EventCollector {
    private static EventCollectionManager instance;

    private Queue<Runnable> pendingTasks;
    private EventCollector collector;

    private EventCollectionManager() {
        // The statusListener field is already set here because instance field initializers run
        // before the constructor body.
        MGServiceContainer.addStatusListener(statusListener, "event_collection");
    }

    public static EventCollectionManager getInstance() {
        if (instance == null) {
            synchronized (EventCollectionManager.class) {
                if (instance == null) {
                    instance = new EventCollectionManager();
                }
            }
        }
        return instance;
    }

    private StatusListener statusListener = new StatusListener() {
        @Override
        public void onOpen() {
            collector = AnalyticsServiceProxy.getInstance().getEventCollector();
            if (pendingTasks == null || pendingTasks.size() == 0) {
                return;
            } else {
                while (!pendingTasks.isEmpty()) {
                    // Tasks run in arrival order, and each one checks the collector again. If the
                    // lookup above gave null, the queued events are dropped rather than failing.
                    pendingTasks.poll().run();
                }
            }
        }

        @Override
        public void onClose() {
            collector = null;
        }

        @Override
        public void onError() {
            collector = null;
        }
    };

    private void enqueue(Runnable runnable) {
        if (pendingTasks == null) {
            // With capacity 100 and offer, the 101st pending event is discarded without error
            // while the collector is absent.
            pendingTasks = new ArrayBlockingQueue<Runnable>(100);
        }
        pendingTasks.offer(runnable);
    }

    public void logEvent(String page, String lastPage, ArrayList<String> path, Map<String, Object> params) {
        // lastPage and path are ignored; only page and params reach the tracker.
        EventTracker.getInstance().trackPageViewSimple(page, params);

    }

    @Override
    public BaseEvent2 createEvent(String lastPage, int page, long path, long score, int eventId, int nbid,
                                  String nodeKey, String currLevelKey, int eventType, Map<String, Object> params) {
        // Looks up the service on each call instead of using the cached collector, and returns
        // null rather than queuing when the service is absent.
        EventCollector collector = AnalyticsServiceProxy.getInstance().getEventCollector();
        if (collector == null) {
            return null;
        }
        return collector.createEvent(lastPage, page, path, score, eventId, nbid, nodeKey, currLevelKey, eventType,
                params);
    }

    @Override
    public void onEvent(final BaseEvent2 event) {
        if (collector == null) {
            enqueue(new Runnable() {
                @Override
                public void run() {
                    if (collector == null) {
                        return;
                    }
                    collector.onEvent(event);
                }
            });
        } else {
            collector.onEvent(event);
        }

    }

    public void logSimpleEvent(String eventId) {
        logEventWithParam(eventId, "", "");
    }

    /**
     * 带参数事件
     *
     * @param eventId 事件ID
     * @param key 参数名
     * @param value 参数值
     */
    public void logEventWithParam(String eventId, String key, String value) {
        Map<String, Object> params = new HashMap<String, Object>();
        // The pair is added only when both key and value are non-empty; otherwise the event goes
        // out with an empty map, which is how logSimpleEvent sends no parameters.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value))
            params.put(key, value);
        EventTracker.getInstance().trackEvent(eventId, params);
    }

    /**
     * 带键值对参数的事件
     *
     * @param eventId 事件ID
     * @param params 事件上报KV参数
     */
    public void logEventWithParams(String eventId, Map<String, Object> params) {
        // Same as logEventWithFlag with the flag false.
        logEventWithFlag(eventId, params, false);
    }

    /**
     * 带标记的事件
     *
     * @param eventId 事件ID
     * @param params 事件上报KV参数
     * @param canShow 传给事件上报的标记
     */
    public void logEventWithFlag(String eventId, Map<String, Object> params, boolean canShow) {
        EventTracker.getInstance().trackEvent(eventId, params, canShow);
    }
}
