package com.brivazo.mwcs.library.status;

/**
 * Life cycle of one native session.
 */
public enum SessionStatus {
    INIT,
    CONNECTING,
    CONNECTED,
    CLOSE,
    GONE
}
