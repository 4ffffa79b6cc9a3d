/*
 * Adapts ActionReceivers to the EventDispatcher's listener type. A receiver subscribed several
 * times is wrapped only once, and each call adds its actions to that same listener.
 */
package com.brivazo.videoplayer.event;

import com.brivazo.videoplayer.action.ActionDispatcher;
import com.brivazo.videoplayer.action.ActionReceiver;

import java.util.HashMap;
import java.util.Map;

/**
 * A player's action bus: the EventDispatcher, with each receiver registered as one listener.
 */
public class PlayerController extends EventDispatcher implements ActionDispatcher {
    private final Map<ActionReceiver, EventListener> listeners = new HashMap<>();

    @Override
    public void subscribe(final ActionReceiver receiver, String... actions) {
        EventListener listener = listeners.get(receiver);
        // Reusing the wrapper stored for this receiver means a later subscribe registers more
        // actions on the same listener rather than creating a second wrapper.
        if (listener == null) {
            listener = new EventListener() {
                @Override
                public void onEvent(String event, Object... params) {
                    receiver.performAction(event, params);
                }
            };
            listeners.put(receiver, listener);
        }
        register(listener, actions);
    }
}
