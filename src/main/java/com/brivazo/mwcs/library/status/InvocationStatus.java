package com.brivazo.mwcs.library.status;

/**
 * Life cycle of one request on a session.
 */
public enum InvocationStatus {
    INIT,
    PENDING,
    SENDING,
    RECEIVING,
    END,
    CANCEL
}
