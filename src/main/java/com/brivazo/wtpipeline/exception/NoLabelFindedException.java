package com.brivazo.wtpipeline.exception;

/**
 * A jump names a label that no node of the pipeline carries.
 */
public class NoLabelFindedException extends Exception {
    public NoLabelFindedException(String message) {
        super(message);
    }
}
