/*
 * Draws a text Layout that the node stored as its SET_LAYOUT attribute, instead of holding text of
 * its own. LabelProxy only invalidates the view when the layout or text attribute changes. onDraw
 * then reads the current layout from the node, shifts the canvas inside padding and border, and
 * paints it in the style's color. Measuring and touches are routed through the view delegate,
 * which reaches View's own code through the super* methods.
 */
package com.brivazo.xcore.ui.nodeimpl.label;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;

import com.brivazo.xcore.css.CssStyle;
import com.brivazo.xcore.ui.CoreContext;
import com.brivazo.xcore.ui.cssnode.CSSLabelNode;
import com.brivazo.xcore.ui.cssnode.operator.Operator;
import com.brivazo.xcore.ui.nodeimpl.INodeImpl;
import com.brivazo.xcore.ui.nodeimpl.delegate.IView;
import com.brivazo.xcore.ui.nodeimpl.delegate.IViewDelegate;
import com.brivazo.xcore.ui.nodeimpl.proxy.INodeImplProxy;
import com.brivazo.xcore.ui.nodeimpl.proxy.NodeImplProxy;
import com.brivazo.xcore.ui.shadow.ShadowNode;

/**
 * The view of a label (and richtext): it draws the text layout its node measured, inside the
 * node's padding and border.
 */
public class LabelNodeImpl extends View implements IView {
    private final INodeImplProxy mPresenter;

    public LabelNodeImpl(Context context, INodeImplProxy presenter) {
        super(context);
        mPresenter = presenter;
    }

    public static INodeImpl createView(CoreContext context, ShadowNode node) {
        return new LabelProxy(context, node);
    }

    /** The laid-out text, or null before the node was measured. */
    public CharSequence getText() {
        Layout layout = layout();
        // Reads through the layout on every call, so it follows whatever layout the node holds at
        // that moment.
        return layout == null ? null : layout.getText();
    }

    private Layout layout() {
        ShadowNode node = mPresenter.getShadowNode();
        // Null when no node is bound or no layout has been stored; the cast expects the attribute
        // to hold an android Layout.
        return node == null ? null : (Layout) node.getAttribute(CSSLabelNode.OperatorType.SET_LAYOUT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mPresenter.getViewDelegate().onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mPresenter.getViewDelegate().beforeDraw(canvas);
        Layout layout = layout();
        if (layout != null) {
            CssStyle style = mPresenter.getShadowNode().getStyle();
            canvas.save();
            // Example: paddingLeft 8 with borderWidth 1 starts the text 9 px from the left edge.
            canvas.translate(style.paddingLeft + style.borderWidth, style.paddingTop + style.borderWidth);
            // The color is written into the layout's paint on every draw, so a changed style color
            // shows without a new layout.
            layout.getPaint().setColor(style.color);
            layout.draw(canvas);
            // restore undoes the translate so afterDraw works in the view's own coordinates.
            canvas.restore();
        }
        mPresenter.getViewDelegate().afterDraw(canvas);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return mPresenter.getViewDelegate().dispatchTouchEvent(event);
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

    static class LabelProxy extends NodeImplProxy<LabelNodeImpl, IViewDelegate> {
        LabelProxy(CoreContext context, ShadowNode node) {
            super(context, node);
        }

        @Override
        protected LabelNodeImpl createView(CoreContext coreContext) {
            return new LabelNodeImpl(coreContext.getContext(), this);
        }

        @Override
        public void doSetAttr(Operator operator) {
            super.doSetAttr(operator);
            if (operator == CSSLabelNode.OperatorType.SET_LAYOUT
                    || operator == CSSLabelNode.OperatorType.SET_LABEL_TEXT) {
                // Only a redraw is requested; the view's size comes from the delegate's measuring,
                // not from this call.
                mViewImpl.invalidate();
            }
        }
    }
}
