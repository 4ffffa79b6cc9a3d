package com.brivazo.xcore.ui.nodeimpl.listener;

import com.brivazo.jscore.adapter.JSEvent;

/**
 * "appear" or "disappear": a node's view was attached to or detached from the window.
 */
public class VisibilityEvent extends JSEvent {
    public VisibilityEvent(String type) {
        super(type);
    }
}
