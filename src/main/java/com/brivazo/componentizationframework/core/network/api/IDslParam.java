package com.brivazo.componentizationframework.core.network.api;

import java.util.Map;

/**
 * One api call within a DSL request.
 */
public interface IDslParam {
    String getApi();

    String getVersion();

    String getObserverKey();

    Map<String, Object> getParam();

    void setParam(Map<String, Object> param);

    /** The params whose values are strings. */
    Map<String, String> getAsStringParams();
}
