package com.brivazo.xcore.ui.nodeimpl.delegate;

import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * Does for a node's view what every node needs: size and place it from its shadow node, draw the
 * CSS background and border, and pass touches on.
 */
public interface IViewDelegate {
    void onMeasure(int widthMeasureSpec, int heightMeasureSpec);

    void onLayout(boolean changed, int l, int t, int r, int b);

    void beforeDraw(Canvas canvas);

    void afterDraw(Canvas canvas);

    boolean dispatchTouchEvent(MotionEvent ev);

    /** The shadow node's style changed. */
    void onUpdateStyle();
}
