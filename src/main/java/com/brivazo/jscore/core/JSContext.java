package com.brivazo.jscore.core;

import com.brivazo.jscore.adapter.IGlobalObject;

/**
 * The host of one JS runtime: its global object is what page JS sees as window.
 */
public class JSContext {
    protected IGlobalObject mGlobalObject;

    public IGlobalObject getGlobalObject() {
        return mGlobalObject;
    }
}
