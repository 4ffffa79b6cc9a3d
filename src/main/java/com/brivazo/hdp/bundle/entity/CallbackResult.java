package com.brivazo.hdp.bundle.entity;

/** The outcome of a package download. */
public class CallbackResult {
    public enum Status {
        SUCCESS, FAIL
    }
}
