package com.brivazo.mwpsdk.api;

/**
 * Called once the observers have their parts, with the whole answer.
 */
public interface IDslCallback {
    void onCompleted(IRemoteContext context, IRemoteResponse response);
}
