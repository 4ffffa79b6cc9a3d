package com.brivazo.mwpsdk.api;

/**
 * Marker of the callbacks in CallbackList; the pipeline calls whichever of them a callback
 * implements.
 */
public interface IRemoteCallback {
}
