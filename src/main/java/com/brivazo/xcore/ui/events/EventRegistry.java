/*
 * Records the events bound on one node, keyed by full dotted name, and groups the parsed specs
 * under their base name, the part before the first dot. ShadowNode adds and removes entries as
 * events are bound, and checks hasEvent before it queues a dispatch.
 */
package com.brivazo.xcore.ui.events;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class EventRegistry {

    private Map<String, EventSpec> specs = new HashMap<>();
    private Map<String, LinkedHashMap<String, EventSpec>> groups = new HashMap<>();

    public EventSpec addEvent(String eventName) {
        EventSpec spec = new EventSpec(eventName);
        // Adding the same name again replaces the spec, so its once-fired state starts over.
        specs.put(eventName, spec);


        LinkedHashMap<String, EventSpec> parent = groups.get(spec.getName());
        if (parent == null) {
            parent = new LinkedHashMap<>();
            groups.put(spec.getName(), parent);
        }
        parent.put(eventName, spec);

        return spec;
    }

    public EventSpec removeEvent(String eventName) {
        // A fresh spec is parsed here only to find the base name, so the spec returned is not the
        // one that was stored.
        EventSpec spec = new EventSpec(eventName);
        specs.remove(eventName);

        Map<String, EventSpec> parent = groups.get(spec.getName());
        if (parent != null) {
            parent.remove(eventName);
            if (parent.isEmpty()) {
                groups.remove(spec.getName());
            }
        }

        return spec;
    }

    public boolean hasEvent(String eventName) {
        // Matches an exact full name or a base name with any variant, so "click" is found after
        // "click.stop" was added.
        return specs.containsKey(eventName) || groups.containsKey(eventName);

    }

    public Set<String> getEventNames() {
        return specs.keySet();
    }

    public Map<String, EventSpec> getGroup(String parent) {
        return groups.get(parent);
    }
}
