/*
 * Carries one call's request, response, callback and a free-form attribute map between pipeline
 * stages. Each has a setter, so a stage can replace what later stages see.
 */
package com.brivazo.mwpsdk.api;

import java.util.Map;

/**
 * Per-call state shared by the pipeline stages.
 */
public interface IRemoteContext {

    IRemoteRequest getRequest();

    void setRequest(IRemoteRequest request);

    IRemoteResponse getResponse();

    void setResponse(IRemoteResponse response);

    IRemoteCallback getCallback();

    void setCallback(IRemoteCallback callback);

    Map<String, Object> getAttributes();

    @Deprecated
    ICall asyncCall(IRemoteCallback callback);

    @Deprecated
    IRemoteResponse syncCall();
}
