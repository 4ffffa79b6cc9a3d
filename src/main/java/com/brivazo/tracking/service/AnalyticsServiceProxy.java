/*
 * Package-private singleton over the service pool. It fetches the event, path and app-state
 * services by fixed keys and casts them to their interfaces.
 */
package com.brivazo.tracking.service;

import com.brivazo.commanager.service.MGServiceProxy;
import com.brivazo.tracking.AppStateListener;
import com.brivazo.tracking.EventCollector;
import com.brivazo.tracking.PathStatistics;

class AnalyticsServiceProxy extends MGServiceProxy {
    private static AnalyticsServiceProxy instance;

    static AnalyticsServiceProxy getInstance() {
        if (instance == null) {
            synchronized (AnalyticsServiceProxy.class) {
                if (instance == null) {
                    instance = new AnalyticsServiceProxy();
                }
            }
        }
        return instance;
    }


    private AnalyticsServiceProxy() {

    }

    EventCollector getEventCollector() {
        // A pooled object of another type under this key would throw ClassCastException; the
        // managers treat a null result as no service.
        return (EventCollector) getServiceFromPool("event_collection");
    }

    PathStatistics getPathStatistics() {
        return (PathStatistics) getServiceFromPool("path_statistics");
    }

    AppStateListener getAppState() {
        return (AppStateListener) getServiceFromPool("app_state");
    }
}
