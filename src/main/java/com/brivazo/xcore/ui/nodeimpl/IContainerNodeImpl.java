package com.brivazo.xcore.ui.nodeimpl;

import com.brivazo.xcore.ui.shadow.ShadowNode;

/**
 * A node impl whose view holds the views of child nodes.
 */
public interface IContainerNodeImpl extends INodeImpl {

    /** Puts the child's view at index (-1 or past the end appends); false if it has none. */
    boolean attachAt(ShadowNode child, int index);

    void detach(ShadowNode child);

    void detachAll();
}
