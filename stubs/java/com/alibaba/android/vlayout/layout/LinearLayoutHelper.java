package com.alibaba.android.vlayout.layout;

import android.support.v7.widget.RecyclerView;

import com.alibaba.android.vlayout.VirtualLayoutManager;

/**
 * Stand-in for vlayout's LinearLayoutHelper (the served com.alibaba.android:vlayout, 1.3.0 and
 * 1.2.40, has no onSetViewHolderOffset, which SubAdapter overrides): items one under another, full
 * width, with a gap (divider height) between them.
 */
public class LinearLayoutHelper extends BaseLayoutHelper {

    private int mDividerHeight;

    public LinearLayoutHelper() {
        this(0);
    }

    public LinearLayoutHelper(int dividerHeight) {
        mDividerHeight = dividerHeight;
    }

    public void setDividerHeight(int dividerHeight) {
        mDividerHeight = Math.max(0, dividerHeight);
    }

    @Override
    protected int layoutContent(VirtualLayoutManager manager, RecyclerView.Recycler recycler,
                                int top, int left, int width) {
        int y = top;
        for (int position = getRange().getLower(); position <= getRange().getUpper(); position++) {
            if (position > getRange().getLower()) {
                y += mDividerHeight;
            }
            y += manager.layoutItem(recycler, position, left, y, width, false);
        }
        return y;
    }
}
