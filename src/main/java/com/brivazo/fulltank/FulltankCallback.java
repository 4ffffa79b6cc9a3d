package com.brivazo.fulltank;

/**
 * Receives, for a request that asked for it, the answer kept from the last time the same request
 * succeeded ("fulltank": the screen is filled from it before the network answers).
 */
public interface FulltankCallback<T> {

    void onCacheData(T data);
}
