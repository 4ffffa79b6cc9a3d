package com.alibaba.android.vlayout.layout;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.android.vlayout.VirtualLayoutManager;

/**
 * Stand-in for vlayout's ScrollFixLayoutHelper (the served com.alibaba.android:vlayout, 1.3.0 and
 * 1.2.40, has no onSetViewHolderOffset, which SubAdapter overrides): one item that takes no place
 * in the flow and shows fixed at (x, y) from a corner of the list (align type), over the other
 * items: always, once its place in the flow has come on screen (show on enter), or once that place
 * has scrolled off the top (show on leave).
 */
public class ScrollFixLayoutHelper extends BaseLayoutHelper {

    public static final int TOP_LEFT = 0;
    public static final int TOP_RIGHT = 1;
    public static final int BOTTOM_LEFT = 2;
    public static final int BOTTOM_RIGHT = 3;

    public static final int SHOW_ALWAYS = 0;
    public static final int SHOW_ON_ENTER = 1;
    public static final int SHOW_ON_LEAVE = 2;

    private int mAlignType;
    private int mX;
    private int mY;
    private int mShowType = SHOW_ALWAYS;
    private View mView;
    private int mFlowTop;
    private boolean mShowing;

    public ScrollFixLayoutHelper(int alignType, int x, int y) {
        mAlignType = alignType;
        mX = x;
        mY = y;
    }

    public void setY(int y) {
        mY = y;
    }

    public void setShowType(int showType) {
        mShowType = showType;
    }

    /** Whether the item showed at the last layout. */
    public boolean isShowing() {
        return mShowing;
    }

    @Override
    protected int layoutContent(VirtualLayoutManager manager, RecyclerView.Recycler recycler,
                                int top, int left, int width) {
        mView = manager.measureItem(recycler, getRange().getLower(), width, false);
        mFlowTop = top;
        return top;
    }

    @Override
    public void layoutFloating(VirtualLayoutManager manager, RecyclerView.Recycler recycler) {
        if (mView == null) {
            return;
        }
        int scroll = manager.getScrollOffset();
        mShowing = mShowType == SHOW_ALWAYS
                || (mShowType == SHOW_ON_ENTER && mFlowTop < scroll + manager.getHeight())
                || (mShowType == SHOW_ON_LEAVE && mFlowTop < scroll);
        if (!mShowing) {
            recycler.recycleView(mView);
            mView = null;
            return;
        }
        boolean right = mAlignType == TOP_RIGHT || mAlignType == BOTTOM_RIGHT;
        boolean bottom = mAlignType == BOTTOM_LEFT || mAlignType == BOTTOM_RIGHT;
        int width = manager.getWidth();
        int height = manager.getHeight();
        int left = right ? width - manager.getPaddingRight() - mX - mView.getMeasuredWidth()
                : manager.getPaddingLeft() + mX;
        int top = bottom ? height - manager.getPaddingBottom() - mY - manager.heightWithMargins(mView)
                : manager.getPaddingTop() + mY;
        manager.placeItemOnScreen(mView, left, top);
        mView = null;
    }
}
