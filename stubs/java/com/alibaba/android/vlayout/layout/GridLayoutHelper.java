package com.alibaba.android.vlayout.layout;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.android.vlayout.VirtualLayoutManager;

/**
 * Stand-in for vlayout's GridLayoutHelper (the served com.alibaba.android:vlayout, 1.3.0 and
 * 1.2.40, has no onSetViewHolderOffset, which SubAdapter overrides): rows of spanCount columns,
 * column widths by weights (percent of the width left after the gaps; columns without one share the
 * rest), rows as high as their highest item. With auto expand a short last row spreads over the
 * whole width.
 */
public class GridLayoutHelper extends BaseLayoutHelper {

    private int mSpanCount;
    private int mVGap;
    private int mHGap;
    private boolean mAutoExpand = true;
    private float[] mWeights = new float[0];

    public GridLayoutHelper(int spanCount, int itemCount, int vGap, int hGap) {
        setSpanCount(spanCount);
        setItemCount(itemCount);
        mVGap = vGap;
        mHGap = hGap;
    }

    public void setSpanCount(int spanCount) {
        mSpanCount = Math.max(1, spanCount);
    }

    public void setAutoExpand(boolean autoExpand) {
        mAutoExpand = autoExpand;
    }

    public void setWeights(float[] weights) {
        mWeights = weights == null ? new float[0] : weights.clone();
    }

    public void setVGap(int vGap) {
        mVGap = Math.max(0, vGap);
    }

    public void setHGap(int hGap) {
        mHGap = Math.max(0, hGap);
    }

    /** The widths of a row of {@code columns} columns within {@code width}. */
    int[] columnWidths(int columns, int width) {
        int available = width - (columns - 1) * mHGap;
        float used = 0;
        int unweighted = 0;
        for (int i = 0; i < columns; i++) {
            if (i < mWeights.length && !Float.isNaN(mWeights[i])) {
                used += mWeights[i];
            } else {
                unweighted++;
            }
        }
        int[] widths = new int[columns];
        for (int i = 0; i < columns; i++) {
            float percent = i < mWeights.length && !Float.isNaN(mWeights[i])
                    ? mWeights[i] : Math.max(0, 100 - used) / Math.max(1, unweighted);
            widths[i] = (int) (available * percent / 100);
        }
        return widths;
    }

    @Override
    protected int layoutContent(VirtualLayoutManager manager, RecyclerView.Recycler recycler,
                                int top, int left, int width) {
        int first = getRange().getLower();
        int last = getRange().getUpper();
        int y = top;
        for (int rowStart = first; rowStart <= last; rowStart += mSpanCount) {
            int count = Math.min(mSpanCount, last - rowStart + 1);
            int[] widths = columnWidths(mAutoExpand && count < mSpanCount ? count : mSpanCount, width);
            View[] row = new View[count];
            int rowHeight = 0;
            for (int i = 0; i < count; i++) {
                row[i] = manager.measureItem(recycler, rowStart + i, widths[i], true);
                rowHeight = Math.max(rowHeight, manager.heightWithMargins(row[i]));
            }
            if (rowStart > first) {
                y += mVGap;
            }
            int x = left;
            for (int i = 0; i < count; i++) {
                manager.placeItem(row[i], x, y);
                x += widths[i] + mHGap;
            }
            y += rowHeight;
        }
        return y;
    }
}
