/*
 * A ViewGroup for container nodes that hands measuring, layout and touch dispatch to the delegate
 * its proxy holds. The delegate reaches the stock ViewGroup behaviour through the super-prefixed
 * methods. When the node has a border radius, draw renders the view and its children into an
 * offscreen layer and then erases the corners outside the rounded rect before the layer is
 * composited. Attaching to or detaching from a window posts an appear or a disappear event through
 * the proxy.
 */
package com.brivazo.xcore.ui.nodeimpl.view;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.brivazo.xcore.ui.CoreContext;
import com.brivazo.xcore.ui.nodeimpl.INodeImpl;
import com.brivazo.xcore.ui.nodeimpl.delegate.IView;
import com.brivazo.xcore.ui.nodeimpl.listener.VisibilityEvent;
import com.brivazo.xcore.ui.nodeimpl.proxy.INodeImplProxy;
import com.brivazo.xcore.ui.nodeimpl.util.RoundCanvasClipper;
import com.brivazo.xcore.ui.shadow.ShadowNode;

/**
 * The view of a container node ("view", list cells): sized and laid out from the shadow nodes,
 * drawing its CSS box around its children.
 */
public class ViewNodeImpl extends ViewGroup implements IView {
    /**
     * Gives access to the shadow node and to the delegate that does measuring, layout, drawing
     * hooks and touch handling.
     */
    protected final INodeImplProxy mPresenter;

    public ViewNodeImpl(Context context, INodeImplProxy presenter) {
        super(context);
        mPresenter = presenter;
        // ViewGroups skip their own drawing by default; this makes the view draw its box as well
        // as its children.
        setWillNotDraw(false);
        setClipChildren(true);
    }

    public static INodeImpl createView(CoreContext context, ShadowNode node) {
        return new ViewNodeImplProxy<ViewNodeImpl, com.brivazo.xcore.ui.nodeimpl.delegate.IViewDelegate>(context, node);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mPresenter.getViewDelegate().onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        mPresenter.getViewDelegate().onLayout(changed, l, t, r, b);
    }

    @Override
    public void draw(Canvas canvas) {
        ShadowNode node = mPresenter.getShadowNode();
        mPresenter.getViewDelegate().beforeDraw(canvas);
        if (node != null && node.getStyle().borderRadius > 0) {
            // The canvas is already shifted by the scroll, so the visible area starts at (scrollX,
            // scrollY).
            int save = canvas.saveLayer(getScrollX(), getScrollY(), getScrollX() + getWidth(), getScrollY() + getHeight(), null);
            super.draw(canvas);
            // Moves the origin to the visible top-left so that the mask, built from (0, 0), lines
            // up with what is on screen.
            canvas.translate(getScrollX(), getScrollY());
            RoundCanvasClipper.instance().clipRoundRectUseXfermode(canvas, node);
            // Restoring composites the layer, with its corners already erased, onto the real
            // canvas.
            canvas.restoreToCount(save);
        } else {
            super.draw(canvas);
        }
        // Runs after the layer is restored, so whatever it draws is not cut by the rounded
        // corners.
        mPresenter.getViewDelegate().afterDraw(canvas);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touches go to the delegate first; it can hand them back through superDispatchTouchEvent.
        return mPresenter.getViewDelegate().dispatchTouchEvent(ev);
    }

    @Override
    public boolean superDispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void superSetMeasuredDimension(int measuredWidth, int measuredHeight) {
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    public void superOnMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean superOnTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public void superOnScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Visibility events follow window attachment, not the visibility flag.
        mPresenter.postEvent("appear", new VisibilityEvent("appear"));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mPresenter.postEvent("disappear", new VisibilityEvent("disappear"));
    }
}
