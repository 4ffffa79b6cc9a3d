/*
 * Singleton that forwards path recording and lookups to the service registered as path_statistics,
 * fetched on every call. When no service is found, recording does nothing, getPathFor returns an
 * empty string and getPaths returns a new empty list.
 */
package com.brivazo.tracking.service;

import com.brivazo.tracking.PathStatistics;

import java.util.ArrayList;

public class PathStatisticsManager implements PathStatistics {
    /**
     * Holder defers creating the instance until getInstance first runs, and class initialization
     * makes that creation happen once across threads.
     */
    static class Holder {
        static final PathStatisticsManager instance = new PathStatisticsManager();
    }

    public static PathStatisticsManager getInstance() {
        return Holder.instance;
    }

    @Override
    public void recordPath(String triggerAsPageName, String page, ArrayList<String> path) {
        PathStatistics pathStatistics = AnalyticsServiceProxy.getInstance().getPathStatistics();
        if (pathStatistics == null) {
            return;
        }

        pathStatistics.recordPath(triggerAsPageName, page, path);
    }

    @Override
    public String getPathFor(String node) {
        PathStatistics pathStatistics = AnalyticsServiceProxy.getInstance().getPathStatistics();
        if (pathStatistics == null) {
            return "";
        }

        return pathStatistics.getPathFor(node);
    }

    @Override
    public ArrayList<String> getPaths() {
        PathStatistics pathStatistics = AnalyticsServiceProxy.getInstance().getPathStatistics();
        if (pathStatistics == null) {
            return new ArrayList<String>(0);
        }

        return pathStatistics.getPaths();
    }
}
