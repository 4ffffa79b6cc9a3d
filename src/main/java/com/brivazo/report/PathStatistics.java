package com.brivazo.report;

import com.brivazo.commanager.service.MGService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The "path_statistics" service: remembers the last recorded page ("current_url"), the page it
 * was reached from ("refer_url") and that page's chain of earlier pages, from which the next page
 * builds its own chain.
 */
public class PathStatistics extends MGService implements com.brivazo.tracking.PathStatistics {

    private static final PathStatistics instance = new PathStatistics();

    private final Map<String, String> paths = new HashMap<>();
    private ArrayList<String> chain = new ArrayList<>();

    public static PathStatistics getInstance() {
        return instance;
    }

    private PathStatistics() {
    }

    @Override
    public synchronized String getPathFor(String pageName) {
        String path = paths.get(pageName);
        return path == null ? "" : path;
    }

    @Override
    public synchronized ArrayList<String> getPaths() {
        return new ArrayList<>(chain);
    }

    @Override
    public synchronized void recordPath(String pageName, String path, ArrayList<String> clearPaths) {
        paths.put("current_url", pageName);
        paths.put("refer_url", path);
        chain = clearPaths == null ? new ArrayList<String>() : new ArrayList<>(clearPaths);
    }
}
