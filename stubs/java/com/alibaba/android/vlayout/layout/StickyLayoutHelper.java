package com.alibaba.android.vlayout.layout;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.android.vlayout.VirtualLayoutManager;

/**
 * Stand-in for vlayout's StickyLayoutHelper (the served com.alibaba.android:vlayout, 1.3.0 and
 * 1.2.40, has no onSetViewHolderOffset, which SubAdapter overrides): one item that takes its place
 * in the flow, and once scrolled up to {@code offset} below the top (sticky start) stays there,
 * drawn over the items scrolling under it.
 */
public class StickyLayoutHelper extends BaseLayoutHelper {

    private boolean mStickyStart = true;
    private int mOffset;
    private boolean mIsSticky;
    private View mView;
    private int mLeft;
    private int mTop;

    public void setStickyStart(boolean stickyStart) {
        mStickyStart = stickyStart;
    }

    public void setOffset(int offset) {
        mOffset = offset;
    }

    /** Whether the item stood pinned at the last layout. */
    public boolean isStickyNow() {
        return mIsSticky;
    }

    @Override
    protected int layoutContent(VirtualLayoutManager manager, RecyclerView.Recycler recycler,
                                int top, int left, int width) {
        mView = manager.measureItem(recycler, getRange().getLower(), width, false);
        mLeft = left;
        mTop = top;
        return top + manager.heightWithMargins(mView);
    }

    @Override
    public void layoutFloating(VirtualLayoutManager manager, RecyclerView.Recycler recycler) {
        if (mView == null) {
            return;
        }
        int screenTop = mTop - manager.getScrollOffset();
        mIsSticky = mStickyStart && screenTop < mOffset;
        manager.placeItemOnScreen(mView, mLeft, mIsSticky ? mOffset : screenTop);
        mView = null;
    }
}
