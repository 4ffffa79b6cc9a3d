package com.brivazo.videoplayer.component.controller;

/**
 * Told how a controller bar is to be shown now: NORMAL in full, BLUR faded, VOLUME hidden.
 */
public interface StateObserver {
    enum State {
        NORMAL, BLUR, VOLUME
    }

    void onStateChanged(State state);
}
