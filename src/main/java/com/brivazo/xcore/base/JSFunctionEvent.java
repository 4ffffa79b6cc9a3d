package com.brivazo.xcore.base;

import com.brivazo.jscore.adapter.JSEvent;

/**
 * An event handed straight to a JS callback rather than to a node's listeners.
 */
public class JSFunctionEvent extends JSEvent {
    public JSFunctionEvent(String type) {
        super(type);
    }
}
