/*
 * Copies one DSL call's api, version, observer key and params out of the template's DslParam when
 * it is constructed. Only the params can change afterwards: setParam swaps the whole map.
 * getAsStringParams builds a fresh string-only map on every call, so edits to that result never
 * reach the params.
 */
package com.brivazo.componentizationframework.core.network.request;

import com.brivazo.componentizationframework.core.data.TemplateRequest;
import com.brivazo.componentizationframework.core.network.api.IDslParam;

import java.util.HashMap;
import java.util.Map;

/**
 * One call of a DSL request, copied from the template (its params copied, so interceptors may
 * change them).
 */
public class DslParam implements IDslParam {
    private final String api;
    private final String version;
    private final String observerKey;
    private Map<String, Object> param;

    public DslParam(TemplateRequest.RequestInfo.DslParam source) {
        api = source.api;
        version = source.version;
        observerKey = source.observerKey;
        // A shallow copy: replacing or adding entries leaves the template alone, but nested values
        // are still shared with it. A null map stays null rather than becoming empty.
        param = source.param == null ? null : new HashMap<>(source.param);
    }

    @Override
    public String getApi() {
        return api;
    }

    @Override
    public String getVersion() {
        return version;
    }

    @Override
    public String getObserverKey() {
        return observerKey;
    }

    @Override
    public Map<String, Object> getParam() {
        return param;
    }

    @Override
    public void setParam(Map<String, Object> param) {
        // Stores the caller's map as given, without copying, so the caller's later changes show
        // through.
        this.param = param;
    }

    @Override
    public Map<String, String> getAsStringParams() {
        Map<String, String> strings = new HashMap<>();
        if (param != null) {
            for (Map.Entry<String, Object> e : param.entrySet()) {
                // Only String values with non-null keys survive. For example, {a:"x", b:3,
                // null:"y"} gives {a:"x"}; numbers and nested objects are dropped, not converted.
                if (e.getKey() != null && e.getValue() instanceof String) {
                    strings.put(e.getKey(), (String) e.getValue());
                }
            }
        }
        // Never null: a null param map gives an empty map.
        return strings;
    }

    @Override
    public String toString() {
        return "DslParam { " + api + "@" + version + ", observerKey = " + observerKey + ", param = " + param + " }";
    }
}
