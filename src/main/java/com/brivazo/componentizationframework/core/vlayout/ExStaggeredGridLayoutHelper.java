package com.brivazo.componentizationframework.core.vlayout;

import com.alibaba.android.vlayout.layout.StaggeredGridLayoutHelper;

/**
 * A staggered grid whose items go to the shortest lane (order 0) or to the lanes in turn, left to
 * right (order 1).
 */
public class ExStaggeredGridLayoutHelper extends StaggeredGridLayoutHelper {

    private int mLayoutOrder;

    public ExStaggeredGridLayoutHelper(int lanes, int gap) {
        super(lanes, gap);
    }

    public void setLayoutOrder(int layoutOrder) {
        mLayoutOrder = layoutOrder;
    }

    @Override
    protected int chooseLane(int index, int[] laneBottoms) {
        return mLayoutOrder == 1 ? index % laneBottoms.length : super.chooseLane(index, laneBottoms);
    }
}
