package com.brivazo.mwpsdk.api;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The parts of a DSL call. The body sent is {"<api>": {"v": "<version>", "param": {...}}, ...},
 * and the answer's data holds each part's answer ({"ret", "msg", "data"}) under its api.
 */
public final class DslParam {

    private final Map<String, Object> body;

    private DslParam(Map<String, Object> body) {
        this.body = body;
    }

    public Map<String, Object> getBody() {
        return body;
    }

    public static final class Builder {
        private final Map<String, Object> body = new LinkedHashMap<String, Object>();

        /**
         * A later part with the same api replaces the earlier one.
         */
        public Builder addParam(String api, String version, Map<String, Object> param) {
            Map<String, Object> part = new HashMap<String, Object>();
            part.put("v", version);
            part.put("param", param);
            body.put(api, part);
            return this;
        }

        public DslParam build() {
            return new DslParam(body);
        }
    }
}
