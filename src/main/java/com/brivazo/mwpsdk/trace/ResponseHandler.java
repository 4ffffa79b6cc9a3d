package com.brivazo.mwpsdk.trace;

/**
 * Handler a call's context can carry for its response trace.
 */
public interface ResponseHandler {
}
