package com.alibaba.android.vlayout.layout;

import android.support.v7.widget.RecyclerView;

import com.alibaba.android.vlayout.VirtualLayoutManager;

/**
 * Stand-in for vlayout's StaggeredGridLayoutHelper (the served com.alibaba.android:vlayout, 1.3.0
 * and 1.2.40, has no onSetViewHolderOffset, which SubAdapter overrides): lanes of equal width; each
 * item goes to the lane chosen by {@link #chooseLane} (the shortest one), under its last item.
 */
public class StaggeredGridLayoutHelper extends BaseLayoutHelper {

    private int mLanes;
    private int mVGap;
    private int mHGap;

    public StaggeredGridLayoutHelper() {
        this(1, 0);
    }

    public StaggeredGridLayoutHelper(int lanes, int gap) {
        setLane(lanes);
        setGap(gap);
    }

    public void setLane(int lanes) {
        mLanes = Math.max(1, lanes);
    }

    public void setGap(int gap) {
        setVGap(gap);
        setHGap(gap);
    }

    public void setVGap(int vGap) {
        mVGap = Math.max(0, vGap);
    }

    public void setHGap(int hGap) {
        mHGap = Math.max(0, hGap);
    }

    /** The lane for the {@code index}th item of the section, given the lanes' bottoms. */
    protected int chooseLane(int index, int[] laneBottoms) {
        int lane = 0;
        for (int i = 1; i < laneBottoms.length; i++) {
            if (laneBottoms[i] < laneBottoms[lane]) {
                lane = i;
            }
        }
        return lane;
    }

    @Override
    protected int layoutContent(VirtualLayoutManager manager, RecyclerView.Recycler recycler,
                                int top, int left, int width) {
        int laneWidth = (width - (mLanes - 1) * mHGap) / mLanes;
        int[] bottoms = new int[mLanes];
        boolean[] used = new boolean[mLanes];
        for (int i = 0; i < mLanes; i++) {
            bottoms[i] = top;
        }
        for (int position = getRange().getLower(); position <= getRange().getUpper(); position++) {
            int lane = chooseLane(position - getRange().getLower(), bottoms);
            int y = bottoms[lane] + (used[lane] ? mVGap : 0);
            bottoms[lane] = y + manager.layoutItem(recycler, position, left + lane * (laneWidth + mHGap), y, laneWidth, true);
            used[lane] = true;
        }
        int bottom = top;
        for (int b : bottoms) {
            bottom = Math.max(bottom, b);
        }
        return bottom;
    }
}
