/*
 * Keeps the state in two levels of maps, namespace then key, both ConcurrentHashMap, so reads and
 * writes need no lock. The only lock is taken when a namespace is created. init does nothing, and
 * unInit drops every namespace at once.
 */
package com.brivazo.mwpsdk.mstate.store;

import com.brivazo.mwpsdk.mstate.MStateStore;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the state in memory for the life of the process. A null value removes the key.
 */
public class DefaultStateStorage implements MStateStore {

    private final Map<String, Map<String, Object>> spaces = new ConcurrentHashMap<String, Map<String, Object>>();

    @Override
    public void init() {
    }

    @Override
    public void unInit() {
        spaces.clear();
    }

    @Override
    public Object get(String namespace, String key) {
        Map<String, Object> space = spaces.get(namespace);
        // A null key gives null instead of reaching ConcurrentHashMap, which rejects null keys; a
        // missing namespace also gives null.
        return space != null && key != null ? space.get(key) : null;
    }

    @Override
    public void put(String namespace, String key, Object value) {
        if (key == null) {
            return;
        }
        Map<String, Object> space = spaces.get(namespace);
        if (space == null) {
            // The second lookup inside the lock makes sure two threads writing to a new namespace
            // end up with one shared inner map. Without it, one writer's value could land in a map
            // that the other then replaces.
            synchronized (spaces) {
                space = spaces.get(namespace);
                if (space == null) {
                    space = new ConcurrentHashMap<String, Object>();
                    spaces.put(namespace, space);
                }
            }
        }
        // ConcurrentHashMap cannot hold null values, so a null value means removal. A put with a
        // null value into a new namespace still creates the empty namespace.
        if (value == null) {
            space.remove(key);
        } else {
            space.put(key, value);
        }
    }

    @Override
    public Object remove(String namespace, String key) {
        Map<String, Object> space = spaces.get(namespace);
        return space != null && key != null ? space.remove(key) : null;
    }
}
