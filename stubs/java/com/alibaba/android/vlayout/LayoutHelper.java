package com.alibaba.android.vlayout;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;

/**
 * Stand-in for vlayout's LayoutHelper (the served com.alibaba.android:vlayout, 1.3.0 and 1.2.40,
 * has no onSetViewHolderOffset, which SubAdapter overrides): lays out the adapter items of one
 * range, a section, for {@link VirtualLayoutManager}. Positions are in content coordinates (0 is
 * the top of the whole list); the manager subtracts its scroll offset when it places views.
 */
public abstract class LayoutHelper {

    public static final Range<Integer> RANGE_EMPTY = Range.create(-1, -1);

    private Range<Integer> mRange = RANGE_EMPTY;
    private int mItemCount;

    /** The section's area of the last layout pass, in content coordinates (for its background). */
    protected final Rect mLayoutRegion = new Rect();

    public Range<Integer> getRange() {
        return mRange;
    }

    public void setRange(int start, int end) {
        mRange = end < start ? RANGE_EMPTY : Range.create(start, end);
    }

    public int getItemCount() {
        return mItemCount;
    }

    public void setItemCount(int itemCount) {
        mItemCount = itemCount;
    }

    /**
     * Lays this section out below {@code top}, within [left, left + width), and returns the bottom
     * of the space it takes in the flow.
     */
    public abstract int layoutSection(VirtualLayoutManager manager, RecyclerView.Recycler recycler,
                                      int top, int left, int width);

    /** Places views that float over the flow (sticky, fixed); called after every section's flow. */
    public void layoutFloating(VirtualLayoutManager manager, RecyclerView.Recycler recycler) {
    }

    /** The background color of the section, 0 for none. */
    public int getBgColor() {
        return 0;
    }
}
