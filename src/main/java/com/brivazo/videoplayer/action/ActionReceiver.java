package com.brivazo.videoplayer.action;

/**
 * Receives the player's named actions it subscribed to.
 */
public interface ActionReceiver {
    void performAction(String action, Object... params);
}
