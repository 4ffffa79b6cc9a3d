package com.brivazo.xcore.ui.nodeimpl.delegate;

import android.view.MotionEvent;

/**
 * A node's view, whose measuring, touch and scrolling go through its view delegate. The super*
 * methods give the delegate the view's own Android behaviour.
 */
public interface IView {
    boolean superDispatchTouchEvent(MotionEvent ev);

    void superSetMeasuredDimension(int measuredWidth, int measuredHeight);

    void superOnMeasure(int widthMeasureSpec, int heightMeasureSpec);

    boolean superOnTouchEvent(MotionEvent event);

    void superOnScrollChanged(int l, int t, int oldl, int oldt);
}
