package com.brivazo.mwpsdk.api;

/**
 * Gets the part of a DSL answer under its key, parsed to T.
 */
public interface IDslObserver<T> {
    void call(IRemoteResponse<T> response);
}
