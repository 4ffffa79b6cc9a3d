package com.brivazo.mwcs;

/**
 * State of the connection to one server address.
 */
public enum ConnectivityState {
    IDLE,
    CONNECTING,
    READY,
    TRANSIENT_FAILURE,
    SHUTDOWN
}
