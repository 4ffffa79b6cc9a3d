/*
 * Keeps a named, insertion-ordered map of script callbacks keyed by each function's jsIdentifier.
 * Adding a function with an identifier already present replaces its entry and once flag but keeps
 * its original position. invokeAll calls the callbacks in that order and drops once-only entries
 * as it goes. clearAll points every function at the empty target before emptying the map.
 */
package com.brivazo.xcore.util;

import com.brivazo.jscore.core.EmptyTarget;
import com.brivazo.jscore.core.JSFunction;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class JSCallbackHolder {
    public String name;
    public Map<Integer, CallbackEntry> callbacks;

    public static class CallbackEntry {
        public JSFunction function;
        public boolean once = false;

        public CallbackEntry(JSFunction function, boolean once) {
            this.function = function;
            this.once = once;
        }
    }

    public JSCallbackHolder(String name) {
        this.name = name;
        callbacks = new LinkedHashMap<Integer, CallbackEntry>();
    }

    public void addCallback(JSFunction function) {
        addCallback(function, false);
    }

    public void addCallback(JSFunction function, boolean once) {
        callbacks.put(function.jsIdentifier(), new CallbackEntry(function, once));
    }

    public void removeCallback(JSFunction function) {
        callbacks.remove(function.jsIdentifier());
    }

    public void clearAll() {
        for(CallbackEntry e: callbacks.values()) {
            // Each function's native target is reset before the map is cleared, so a dropped
            // function no longer refers to its previous target.
            e.function.setNativeTarget(EmptyTarget.instance());
        }
        callbacks.clear();
    }

    public void invokeAll(Object... args) {
        Iterator<Map.Entry<Integer, CallbackEntry>> it = callbacks.entrySet().iterator();
        while(it.hasNext()) {
            Map.Entry<Integer, CallbackEntry> e = it.next();
            if (e.getValue().once) {
                // The once entry is removed through the iterator before invoke, so it is gone even
                // if the call throws.
                it.remove();
            }
            e.getValue().function.invoke(args);
        }
    }

    public int callbackCount() {
        return callbacks.size();
    }
}
