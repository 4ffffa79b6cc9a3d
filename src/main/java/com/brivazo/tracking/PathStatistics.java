/*
 * Contract for recording the path taken to a page and for reading back the path for one page or
 * all paths.
 */
package com.brivazo.tracking;

import java.util.ArrayList;

public interface PathStatistics {
    String getPathFor(String pageName);

    ArrayList<String> getPaths();

    void recordPath(String pageName, String path, ArrayList<String> clearPaths);

    interface PathStatisticsCallback {
        void onPathRecorded(String triggerAsPageName, String path);
    }
}
