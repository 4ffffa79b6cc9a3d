package com.brivazo.mwcs;

/**
 * Carries a non-OK Status through code that deals in exceptions.
 */
public class StatusException extends Exception {

    private final Status status;

    public StatusException(Status status) {
        super(status.getMessage(), status.getCause());
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }
}
