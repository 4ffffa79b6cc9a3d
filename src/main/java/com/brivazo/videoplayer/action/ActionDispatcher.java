package com.brivazo.videoplayer.action;

/**
 * Sends named actions between a player's components.
 */
public interface ActionDispatcher {
    void dispatch(String action, Object... params);

    void subscribe(ActionReceiver receiver, String... actions);
}
