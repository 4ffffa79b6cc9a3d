/*
 * Serves as both the view's delegate and the IDrawNode of its own DrawHelper, so drawing reads the
 * same shadow node and invalidates the same view. onMeasure gives the view its shadow node's frame
 * size. onLayout refreshes the draw attributes, then asks each child node impl whose view sits in
 * this view to place itself. Touches reach a sponsor proxy first, then follow normal Android
 * dispatch.
 */
package com.brivazo.xcore.ui.nodeimpl.delegate;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.brivazo.xcore.coordinator.CoordinatorSponsor;
import com.brivazo.xcore.ui.CoreContext;
import com.brivazo.xcore.ui.nodeimpl.INodeImpl;
import com.brivazo.xcore.ui.nodeimpl.proxy.INodeImplProxy;
import com.brivazo.xcore.ui.shadow.ShadowNode;

/**
 * The usual view delegate: the view is as big as its shadow node's frame, its children sit where
 * their shadow nodes say, and its box is drawn by a {@link DrawHelper}.
 */
public class ViewDelegate<T extends IView> implements IViewDelegate, IDrawNode {
    protected final T mView;
    protected final INodeImplProxy mProxy;
    protected final DrawHelper mDrawHelper;

    public ViewDelegate(T view, INodeImplProxy proxy) {
        mView = view;
        mProxy = proxy;
        mDrawHelper = new DrawHelper(this);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ShadowNode node = mProxy.getShadowNode();
        if (node == null) {
            // With no shadow node the view takes no space.
            mView.superSetMeasuredDimension(0, 0);
            return;
        }
        mView.superSetMeasuredDimension(node.getPosition().getWidth(), node.getPosition().getHeight());
        if (mView instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) mView;
            int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            for (int i = 0; i < group.getChildCount(); i++) {
                // Children are measured without limits; a child using this delegate ignores the
                // spec and takes its own frame size.
                group.getChildAt(i).measure(unspecified, unspecified);
            }
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        ShadowNode node = mProxy.getShadowNode();
        if (node == null) {
            return;
        }
        // Refreshed on layout because frame changes arrive through layout, and the background must
        // match the new size.
        mDrawHelper.updateAttr();
        for (int i = 0; i < node.getChildCount(); i++) {
            INodeImpl child = node.getChildAt(i).getNodeImpl();
            // Only children whose view is attached directly to this view are placed; views held
            // elsewhere are left to their own parent.
            if (child != null && child.getView() != null && child.getView().getParent() == mView) {
                child.layoutNodeImpl();
            }
        }
    }

    @Override
    public void beforeDraw(Canvas canvas) {
        mDrawHelper.beforeDraw(canvas);
    }

    @Override
    public void afterDraw(Canvas canvas) {
        mDrawHelper.afterDraw(canvas);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The sponsor sees every event, including ones a child will consume, before normal
        // dispatch.
        if (mProxy instanceof CoordinatorSponsor) {
            ((CoordinatorSponsor) mProxy).dispatchCoordinatorTouch(ev);
        }
        return mView.superDispatchTouchEvent(ev);
    }

    @Override
    public void onUpdateStyle() {
        mDrawHelper.updateAttr();
        ((View) mView).invalidate();
    }

    @Override
    public ShadowNode getShadowNode() {
        return mProxy.getShadowNode();
    }

    @Override
    public ViewGroup getParentView() {
        // A leaf view draws its box onto its parent's canvas, so its parent is returned; that
        // parent must be a ViewGroup.
        return mView instanceof ViewGroup ? (ViewGroup) mView : (ViewGroup) ((View) mView).getParent();
    }

    @Override
    public void invalidate() {
        ((View) mView).invalidate();
    }

    @Override
    public CoreContext getContext() {
        return mProxy.getCoreContext();
    }
}
