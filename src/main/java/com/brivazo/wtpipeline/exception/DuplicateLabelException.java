package com.brivazo.wtpipeline.exception;

/**
 * Two nodes of a pipeline, or a node and its handler, carry the same label.
 */
public class DuplicateLabelException extends Exception {
    public DuplicateLabelException(String message) {
        super(message);
    }
}
