package com.brivazo.xcore.ui.nodeimpl.recycler;

import com.brivazo.xcore.ui.nodeimpl.IContainerNodeImpl;

/**
 * A list container told when its cells change.
 */
public interface IRecyclerContainerNodeImpl extends IContainerNodeImpl {

    /** A cell's children changed; the list refreshes on its next layout. */
    void markChildrenChanged();

    /** Refreshes the list now. */
    void notifyChildrenChanged();
}
