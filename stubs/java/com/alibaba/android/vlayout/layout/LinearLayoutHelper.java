package com.alibaba.android.vlayout.layout;

import android.support.v7.widget.RecyclerView;

import com.alibaba.android.vlayout.VirtualLayoutManager;

/**
 * Stand-in for vlayout's LinearLayoutHelper (not served): items one under another, full width,
 * with a gap (divider height) between them.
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
