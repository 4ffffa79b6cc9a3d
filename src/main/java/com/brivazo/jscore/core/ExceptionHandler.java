package com.brivazo.jscore.core;

/**
 * Receives the errors of the JS thread and of the scripts it runs.
 */
public interface ExceptionHandler {
    void caughtException(Exception exception);

    void caughtException(String message);

    void caughtException(String message, int type);
}
