package com.brivazo.jscore.core;

/**
 * An error thrown by page JS, reported to the runtime's {@link ExceptionHandler}.
 */
public class JSException extends Exception {
    public JSException(String message) {
        super(message);
    }
}
