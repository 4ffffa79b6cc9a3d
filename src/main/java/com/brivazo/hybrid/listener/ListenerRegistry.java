/*
 * Holds one lazily created, process-wide list of listeners, built with double-checked locking on a
 * volatile field; registration is synchronized on the instance.
 */
package com.brivazo.hybrid.listener;

import java.util.ArrayList;
import java.util.List;

public class ListenerRegistry {

    private static volatile ListenerRegistry instance;

    private List<Listener> listeners;

    public static ListenerRegistry getInstance() {
        if (instance == null)
            synchronized (ListenerRegistry.class) {
                if (instance == null)
                    instance = new ListenerRegistry();
            }
        return instance;
    }

    private ListenerRegistry() {
        listeners = new ArrayList<Listener>();
    }

    public synchronized <T extends Listener> void register(T listener) {
        // Null listeners are skipped, and a listener registered twice is stored twice.
        if (listener != null && listeners != null) listeners.add(listener);
    }

}
