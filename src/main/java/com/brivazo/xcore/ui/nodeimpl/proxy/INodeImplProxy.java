/*
 * Extends the node implementation contract with access to the view delegate and the core context,
 * and with ways to post script events to the node or update their stored arguments.
 */
package com.brivazo.xcore.ui.nodeimpl.proxy;

import com.brivazo.jscore.adapter.JSEvent;
import com.brivazo.xcore.ui.CoreContext;
import com.brivazo.xcore.ui.nodeimpl.INodeImpl;
import com.brivazo.xcore.ui.nodeimpl.delegate.IViewDelegate;

public interface INodeImplProxy extends INodeImpl {

    /**
     * Get current view delegate.
     */
    IViewDelegate getViewDelegate();

    CoreContext getCoreContext();

    @Deprecated
    void postEvent(String eventType, Object... args);

    void postEvent(String eventType, JSEvent evt);

    void updateArgs(String eventType, Object... args);
}
