package com.brivazo.base.event;

import com.ixronex.eventbus.EventBusHolder;

/**
 * The app's event hub: the process-wide otto bus of EventBusHolder.
 */
public class EventHub {
    private static final EventHub INSTANCE = new EventHub();

    public static EventHub getInstance() {
        return INSTANCE;
    }

    public void register(EventListener listener) {
        EventBusHolder.register(listener);
    }
}
