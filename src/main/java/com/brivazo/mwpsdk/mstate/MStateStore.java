package com.brivazo.mwpsdk.mstate;

/**
 * Key/value storage behind an MState, split by namespace.
 */
public interface MStateStore {

    void init();

    void unInit();

    Object get(String namespace, String key);

    void put(String namespace, String key, Object value);

    Object remove(String namespace, String key);
}
