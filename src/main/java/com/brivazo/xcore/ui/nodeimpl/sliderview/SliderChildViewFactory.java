package com.brivazo.xcore.ui.nodeimpl.sliderview;

import android.view.View;

import com.brivazo.xcore.ui.nodeimpl.IContainerNodeImpl;
import com.brivazo.xcore.ui.nodeimpl.INodeImpl;
import com.brivazo.xcore.ui.shadow.ShadowNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes the page views of a slider from its child nodes, one page per child.
 */
public class SliderChildViewFactory {
    protected final List<ShadowNode> mShadowNodes = new ArrayList<>();
    protected final RecyclerBin mRecyclerBin = new RecyclerBin();

    public void appendChild(int index, ShadowNode shadowNode) {
        mShadowNodes.remove(shadowNode);
        mShadowNodes.add(index < 0 || index > mShadowNodes.size() ? mShadowNodes.size() : index, shadowNode);
    }

    public void removeChild(ShadowNode shadowNode) {
        mShadowNodes.remove(shadowNode);
    }

    public int getCount() {
        return mShadowNodes.size();
    }

    /** The view of page index (index wraps around the pages); null without pages. */
    public View createView(int index) {
        if (mShadowNodes.isEmpty()) {
            return null;
        }
        View recycled = mRecyclerBin.take(index % mShadowNodes.size());
        if (recycled != null) {
            return recycled;
        }
        INodeImpl impl = buildNodeView(index % mShadowNodes.size());
        return impl == null ? null : impl.getView();
    }

    /** The node impl of page index, with the views of its children inside. */
    protected INodeImpl buildNodeView(int index) {
        return build(mShadowNodes.get(index));
    }

    private static INodeImpl build(ShadowNode node) {
        INodeImpl impl = node.getNodeImpl() != null ? node.getNodeImpl() : node.createNodeImpl();
        if (impl instanceof IContainerNodeImpl) {
            for (int i = 0; i < node.getChildCount(); i++) {
                ShadowNode child = node.getChildAt(i);
                build(child);
                ((IContainerNodeImpl) impl).attachAt(child, i);
            }
        }
        return impl;
    }

    /** The page view at index leaves the pager; it is kept for reuse. */
    public View removeView(int index) {
        if (mShadowNodes.isEmpty()) {
            return null;
        }
        INodeImpl impl = mShadowNodes.get(index % mShadowNodes.size()).getNodeImpl();
        View view = impl == null ? null : impl.getView();
        mRecyclerBin.put(index % mShadowNodes.size(), view);
        return view;
    }

    /** Page views kept by page, for reuse when the page comes back. */
    public static class RecyclerBin {
        private final java.util.Map<Integer, View> views = new java.util.HashMap<>();
        private boolean enabled = true;

        public void enableRecycle(boolean enabled) {
            this.enabled = enabled;
            if (!enabled) {
                views.clear();
            }
        }

        void put(int page, View view) {
            if (enabled && view != null) {
                views.put(page, view);
            }
        }

        View take(int page) {
            return enabled ? views.remove(page) : null;
        }
    }
}
