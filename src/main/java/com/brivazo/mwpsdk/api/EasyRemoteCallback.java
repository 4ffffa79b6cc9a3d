package com.brivazo.mwpsdk.api;

/**
 * All three callbacks in one; subclasses override what they need.
 */
public abstract class EasyRemoteCallback<T> implements CallbackList.IRemoteCompletedCallback<T>,
        CallbackList.IRemoteCanceledCallback, CallbackList.IRemoteCacheCallback<T> {

    @Override
    public void onCanceled(IRemoteContext context) {
    }

    @Override
    public void onCached(IRemoteContext context, IRemoteResponse<T> response) {
    }
}
