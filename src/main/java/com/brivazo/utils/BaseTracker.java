/*
 * Holds the environment and crash-report config passed to init, and has no other behaviour.
 */
package com.brivazo.utils;

import java.util.HashMap;
import java.util.Map;

public class BaseTracker implements Tracker2 {

    protected AppEnvironment appInfo;
    protected CrashReportConfig config;

    private Map<String, Integer> eventCounts = new HashMap<>();


    void init(AppEnvironment appInfo, CrashReportConfig config) {
        this.appInfo = appInfo;
        this.config = config;
    }


}
