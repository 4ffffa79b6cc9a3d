package com.brivazo.entity;

import java.util.Map;

/**
 * Houston's webContainer/virtualurlBlacklist: when enabled, the rules map a script or style URL to
 * the local path the web view takes instead.
 */
public class VirtualurlBlacklist {
    private boolean enable;
    private Map<String, Object> rules;

    public VirtualurlBlacklist(boolean enable, Map<String, Object> rules) {
        this.enable = enable;
        this.rules = rules;
    }

    public boolean isEnable() {
        return enable;
    }

    public Map<String, Object> getRules() {
        return rules;
    }
}
