package com.brivazo.mwcs;

/**
 * State of the connection to one server address.
 */
public enum ConnectivityState {
    IDLE,
    CONNECTING,
    READY,
    TRANSIENT_FAILURE,
    SHUTDOWN;

    /** The state of the given number (its place in this list); IDLE for any other number. */
    public static ConnectivityState valueOf(int state) {
        return state >= 0 && state < values().length ? values()[state] : IDLE;
    }
}
