package com.brivazo.mwpsdk.api;

/**
 * The callback kinds a call can be given.
 */
public final class CallbackList {

    private CallbackList() {
    }

    public interface IRemoteCompletedCallback<T> extends IRemoteCallback {
        void onCompleted(IRemoteContext context, IRemoteResponse<T> response);
    }

    public interface IRemoteCanceledCallback extends IRemoteCallback {
        void onCanceled(IRemoteContext context);
    }

    /**
     * Gets a cached answer while a remote call still follows.
     */
    public interface IRemoteCacheCallback<T> extends IRemoteCallback {
        void onCached(IRemoteContext context, IRemoteResponse<T> response);
    }
}
