/*
 * When its tag is "listview-shadow" or "cell", this shadow node tells its parent's recycler
 * container implementation that the children changed after a child is added or removed here. Both
 * overrides let ShadowNode change the tree first, so the container is marked only after the change
 * is in place.
 */
package com.brivazo.xcore.ui.shadow;

import com.brivazo.xcore.ui.cssnode.CSSBaseNode;
import com.brivazo.xcore.ui.cssnode.NodeContext;
import com.brivazo.xcore.ui.nodeimpl.recycler.IRecyclerContainerNodeImpl;

public class RecyclerShadowNode extends ShadowNode {
    public RecyclerShadowNode(NodeContext context, String tagName, CSSBaseNode cssNode) {
        super(context, tagName, cssNode);
    }

    @Override
    public void addChildAt(ShadowNode shadowNode, int at) {
        super.addChildAt(shadowNode, at);
        if (tagName.equals("listview-shadow") || tagName.equals("cell")) {
            if (parent != null &&
                    parent.nodeImpl != null &&
                    parent.nodeImpl.get() != null &&
                    parent.nodeImpl.get() instanceof IRecyclerContainerNodeImpl) {
                ((IRecyclerContainerNodeImpl) parent.nodeImpl.get()).markChildrenChanged();
            }
        }
    }

    @Override
    public ShadowNode removeChildAt(int at) {
        // The mark is still sent when the index was out of range and nothing was removed.
        ShadowNode s = super.removeChildAt(at);
        if (tagName.equals("listview-shadow") || tagName.equals("cell")) {
            if (parent != null &&
                    parent.nodeImpl != null &&
                    parent.nodeImpl.get() != null &&
                    parent.nodeImpl.get() instanceof IRecyclerContainerNodeImpl) {
                ((IRecyclerContainerNodeImpl) parent.nodeImpl.get()).markChildrenChanged();
            }
        }
        return s;
    }
}
