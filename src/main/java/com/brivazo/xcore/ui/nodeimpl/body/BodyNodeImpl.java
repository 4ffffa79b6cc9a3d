package com.brivazo.xcore.ui.nodeimpl.body;

import android.content.Context;
import android.view.MotionEvent;

import com.brivazo.xcore.ui.CoreContext;
import com.brivazo.xcore.ui.nodeimpl.INodeImpl;
import com.brivazo.xcore.ui.nodeimpl.proxy.INodeImplProxy;
import com.brivazo.xcore.ui.nodeimpl.view.ViewNodeImpl;
import com.brivazo.xcore.ui.shadow.ShadowNode;
import com.brivazo.xcore.ui.touch.TouchDispatcher;

/**
 * The page's root view. It takes the size its parent gives and reports it to the body node, and
 * it hands every touch to the page's JS (see {@link TouchDispatcher}) before its children.
 */
public class BodyNodeImpl extends ViewNodeImpl {
    private TouchDispatcher touchDispatcher;

    public BodyNodeImpl(Context context, INodeImplProxy presenter) {
        super(context, presenter);
    }

    public static INodeImpl createView(CoreContext context, ShadowNode node) {
        return new BodyNodeImplProxy(context, node);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(unspecified, unspecified);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        ShadowNode node = mPresenter.getShadowNode();
        if (node != null && w > 0 && h > 0) {
            node.updateBodySize(w, h);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mPresenter.getShadowNode() != null) {
            if (touchDispatcher == null) {
                touchDispatcher = new TouchDispatcher(getContext(), mPresenter);
            }
            if (touchDispatcher.dispatchTouchEvent(ev) && ev.getActionMasked() != MotionEvent.ACTION_DOWN) {
                return true;
            }
            // the page took the down, so the body keeps the gesture even when no child view does
            super.dispatchTouchEvent(ev);
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
