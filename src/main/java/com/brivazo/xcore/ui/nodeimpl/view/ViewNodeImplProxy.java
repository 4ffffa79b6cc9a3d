/*
 * Connects a container shadow node to a ViewNodeImpl. attachAt creates or reuses a child node's
 * view, moves it under this group at the child's index and lays it out; detach and detachAll
 * remove child views. hitTest walks the child nodes from last to first, so that later children win
 * over earlier ones, converts the point into each child's coordinates, and falls back to this
 * node's own hit test when no child takes it.
 */
package com.brivazo.xcore.ui.nodeimpl.view;

import android.view.View;
import android.view.ViewGroup;

import com.brivazo.xcore.ui.CoreContext;
import com.brivazo.xcore.ui.nodeimpl.IContainerNodeImpl;
import com.brivazo.xcore.ui.nodeimpl.INodeImpl;
import com.brivazo.xcore.ui.nodeimpl.delegate.IViewDelegate;
import com.brivazo.xcore.ui.nodeimpl.proxy.NodeImplProxy;
import com.brivazo.xcore.ui.shadow.ShadowNode;
import com.brivazo.xcore.ui.touch.FloatPoint;
import com.brivazo.xcore.ui.touch.TouchTarget;

/**
 * Binds a container node to its ViewGroup: child nodes' views are added at their node index, and
 * a touch hits the topmost child under it before the container itself.
 */
public class ViewNodeImplProxy<T extends View, C extends IViewDelegate> extends NodeImplProxy<T, C>
        implements IContainerNodeImpl {

    public ViewNodeImplProxy(CoreContext context, ShadowNode shadowNode) {
        super(context, shadowNode);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected T createView(CoreContext coreContext) {
        // The view gets this proxy as its presenter, so its measuring, layout and touch calls come
        // back through this node.
        return (T) new ViewNodeImpl(coreContext.getContext(), this);
    }

    @Override
    public boolean attachAt(ShadowNode child, int index) {
        // A child that has no implementation yet gets one created here; if that fails or yields no
        // view, nothing is attached.
        INodeImpl impl = child.getNodeImpl() == null ? child.createNodeImpl() : child.getNodeImpl();
        if (impl == null || impl.getView() == null) {
            return false;
        }
        View view = impl.getView();
        ViewGroup group = (ViewGroup) mViewImpl;
        // The view is taken out even when this group already holds it, because addView fails for a
        // view that has a parent; the result is a move to the new index.
        if (view.getParent() == group) {
            group.removeView(view);
        } else if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        // An index that is negative or past the end appends: with 3 children, index -1 or 5 puts
        // the view at 3.
        group.addView(view, index < 0 || index > group.getChildCount() ? group.getChildCount() : index);
        impl.layoutNodeImpl();
        return true;
    }

    @Override
    public void detach(ShadowNode child) {
        INodeImpl impl = child.getNodeImpl();
        // Only removes the view while this group still holds it, since it may since have been
        // moved under another parent.
        if (impl != null && impl.getView() != null && impl.getView().getParent() == mViewImpl) {
            ((ViewGroup) mViewImpl).removeView(impl.getView());
        }
    }

    @Override
    public void detachAll() {
        ((ViewGroup) mViewImpl).removeAllViews();
    }

    @Override
    public TouchTarget hitTest(FloatPoint point) {
        ShadowNode node = getShadowNode();
        // A hidden container, children included, never takes a touch.
        if (node == null || mViewImpl.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Later children are drawn over earlier ones, so the search runs from the last child down.
        for (int i = node.getChildCount() - 1; i >= 0; i--) {
            ShadowNode child = node.getChildAt(i);
            INodeImpl impl = child.getNodeImpl();
            // Skips children that have no view or whose view has moved to another parent.
            if (impl == null || impl.getView() == null || impl.getView().getParent() != mViewImpl) {
                continue;
            }
            View view = impl.getView();
            // Converts into the child's space: a point at y 40 in a group scrolled by 100 over a
            // child whose top is 120 gives y = 40 + 100 - 120 = 20.
            float x = point.posX + mViewImpl.getScrollX() - view.getLeft() - view.getTranslationX();
            float y = point.posY + mViewImpl.getScrollY() - view.getTop() - view.getTranslationY();
            // The right and bottom edges are excluded: a child 100 wide takes x from 0 up to but
            // not including 100.
            if (x >= 0 && y >= 0 && x < view.getWidth() && y < view.getHeight()) {
                TouchTarget hit = impl.hitTest(new FloatPoint(x, y));
                if (hit != null) {
                    return hit;
                }
            }
        }
        // No child took the point, so this container's own hit test decides.
        return super.hitTest(point);
    }
}
