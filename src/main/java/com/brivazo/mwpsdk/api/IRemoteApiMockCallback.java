package com.brivazo.mwpsdk.api;

/**
 * Asked before each request; a non-blank answer sends the request to the mock api instead.
 */
public interface IRemoteApiMockCallback {
    String onRequest(IRemoteRequest request);
}
