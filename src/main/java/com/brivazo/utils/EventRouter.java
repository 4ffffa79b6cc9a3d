/*
 * Singleton EventCollector that filters events and forwards them to EventManager, and builds
 * events through EventFactoryImpl. Construction wires AppEnvironment and CrashReportConfig into
 * both trackers and creates the EventManager with the app context. onEvent drops everything while
 * no context is available, and drops SocketNet events when the crash-report config has reporting
 * disabled.
 */
package com.brivazo.utils;

import android.content.Context;

import com.brivazo.commanager.service.MGService;
import com.brivazo.tracking.EventCollector;
import com.brivazo.vegetaglass.BaseEvent2;
import com.brivazo.vegetaglass.EventManager;
import com.brivazo.vegetaglass.EventType;

import java.util.Map;

public class EventRouter extends MGService implements EventCollector {

    private static EventRouter instance;

    /**
     * Static, but assigned in the constructor, so they are set once the singleton exists.
     */
    private static AppEnvironment appInfo;
    private static CrashReportConfig config;

    private Tracker2 tracker;
    private EventFactory eventFactory;
    private Sink sink;
    private Reporter defaultTracker;

    public static EventRouter getInstance() {
        if (instance == null) {
            synchronized (EventRouter.class) {
                if (instance == null) {
                    instance = new EventRouter();
                }
            }
        }

        return instance;
    }

    private EventRouter() {
        appInfo = AppEnvironment.getInstance();
        config = CrashReportConfig.getInstance();

        tracker = new BaseTracker();
        ((BaseTracker) tracker).init(appInfo, config);

        eventFactory = new EventFactoryImpl();

        sink = new NoOpSink();

        defaultTracker = new DefaultTracker();
        ((BaseTracker) defaultTracker).init(appInfo, config);

        // Creates the EventManager with the context available at construction; onEvent fetches it
        // again through the same source.
        EventManager.getInstance(getContext());
    }

    private Context getContext() {
        return appInfo.getContext();
    }


    @Override
    public void onEvent(BaseEvent2 event) {
        // A null context means AppEnvironment has no provider yet; events are then discarded, not
        // queued.
        if (getContext() == null) {
            return;
        }
        if (event.getEventType() == EventType.SocketNet) {
            if (!config.isReportEnabled()) {
                return;
            }
        }
        EventManager.getInstance(appInfo.getContext()).onEvent(event);
    }

    @Override
    public BaseEvent2 createEvent(String eid, int eventType, long startTime, long duration, int effect, int state, String uuid, String vps, int expire, Map<String, Object> commonParams) {
        return eventFactory.createEvent(eid, eventType, startTime, duration, effect, state, uuid, vps, expire, commonParams);
    }

    public void handleThrowable(final Throwable e) {

    }
}
