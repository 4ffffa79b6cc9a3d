package com.brivazo.mwcs.library;

import com.brivazo.mwcs.ConnectivityState;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Holds a connectivity state, starting at IDLE, and runs the callbacks waiting for it to leave a
 * given state. Callers synchronize around it.
 */
final class StateMachine {

    private ConnectivityState state = ConnectivityState.IDLE;
    private List<Listener> listeners = new ArrayList<Listener>();

    /**
     * Runs the callback on the executor once the state is no longer source; at once if it
     * already is not.
     */
    void notifyWhenStateChanged(Runnable callback, Executor executor, ConnectivityState source) {
        Listener listener = new Listener(callback, executor);
        if (state != source) {
            listener.run();
        } else {
            listeners.add(listener);
        }
    }

    void setState(ConnectivityState newState) {
        if (newState == null) {
            throw new NullPointerException("newState");
        }
        if (state == newState) {
            return;
        }
        state = newState;
        if (listeners.isEmpty()) {
            return;
        }
        List<Listener> saved = listeners;
        listeners = new ArrayList<Listener>();
        for (Listener listener : saved) {
            listener.run();
        }
    }

    ConnectivityState getState() {
        return state;
    }

    void clearCallbacks() {
        listeners = new ArrayList<Listener>();
    }

    private static final class Listener {
        final Runnable callback;
        final Executor executor;

        Listener(Runnable callback, Executor executor) {
            this.callback = callback;
            this.executor = executor;
        }

        void run() {
            executor.execute(callback);
        }
    }
}
