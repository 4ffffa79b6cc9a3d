/*
 * Static entry points that forward a named event and its info map to the analytics event tracker,
 * and a caught throwable to the crash reporter singleton. The logger comes from the platform
 * registry when the class initializes.
 */
package com.brivazo.mwpsdk.statistics;

import com.brivazo.analytics.report.EventTracker;
import com.brivazo.mwpsdk.PlatformRegistry;
import com.brivazo.mwpsdk.util.CrashReporter;

import java.util.Map;

public class StatisticsReporter {

    protected final static PlatformRegistry.PlatformLogger logger = PlatformRegistry.getPlatform().getLogger();

    public static void reportEvent(String event, Map<String, Object> info) {
        EventTracker.getInstance().trackEvent(event, info);
    }

    public static void reportCrash(Throwable throwable) {
        CrashReporter.getInstance().reportCrash(throwable);
    }
}
