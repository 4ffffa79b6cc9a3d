package com.brivazo.componentizationframework.template.tools.b3tmp.data;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Which legacy components the converter wraps into layout containers: every component but the
 * containers the conversion makes itself.
 */
public class ProcessModule {

    private static final Set<String> CONTAINERS = new HashSet<>(Arrays.asList(
            "RefreshLayoutContainer", "WaterfallLayout", "StickyLayout", "pictureWallGroup"));

    public boolean needProcess(String componentId) {
        return componentId != null && !CONTAINERS.contains(componentId);
    }
}
