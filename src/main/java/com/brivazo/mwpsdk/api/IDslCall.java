package com.brivazo.mwpsdk.api;

import java.lang.reflect.Type;

public interface IDslCall {

    void async(IDslCallback callback);

    void cancel();

    /**
     * The part's type is taken from the observer's type argument.
     */
    IDslCall addObserver(String key, IDslObserver observer);

    IDslCall addObserver(String key, Type type, IDslObserver observer);

    void removeObserver(String key);
}
