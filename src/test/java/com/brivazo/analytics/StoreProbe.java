package com.brivazo.analytics;

import java.util.ArrayList;
import java.util.List;

/** Reads the contents of the events in the analytics store, for tests outside the package. */
public final class StoreProbe {

    private StoreProbe() {
    }

    public static List<String> contents() {
        List<String> contents = new ArrayList<>();
        for (AnalyticsEvent event : EventDatabase.getInstance().queryEvents(-1, null)) {
            contents.add(event.content);
        }
        return contents;
    }
}
