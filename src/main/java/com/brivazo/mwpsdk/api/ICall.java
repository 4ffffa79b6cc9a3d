/*
 * The handle of one call, used to run it asynchronously or synchronously, or to cancel it.
 */
package com.brivazo.mwpsdk.api;

/**
 * Handle of one call.
 */
public interface ICall {

    void async(IRemoteCallback callback);

    IRemoteResponse sync();

    IRemoteContext syncContext();

    void cancel();

    Object getPipelineInvocationHandle();
}
