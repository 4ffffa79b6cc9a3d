/*
 * Measures a RecyclerView from its items rather than from the parent's spec alone. Along the
 * orientation it sums each item's measured size plus margins, and across the orientation it takes
 * the size of the item at the reference index. The result is kept in mMeasuredWidth and
 * mMeasuredHeight and reused once both are non-zero, so later data changes do not trigger a new
 * measurement. Each item is fetched from the recycler, measured and recycled back.
 */
package com.brivazo.componentizationframework.core.vlayout;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * 水平滚动的LinearLayoutManager
 */
public class HorizontalScrollLinearLayoutManager extends LinearLayoutManager {
    private final int[] mMeasuredDimension = new int[2];
    private int mMeasuredWidth = 0;
    private int mMeasuredHeight = 0;
    //计算宽高的时候，会按照这个参考点的子component为参考，如果这个component的height<other component
    //那么以这个component的宽高为准
    //默认为0，
    private int mMeasureReferenceIndex = 0;

    public HorizontalScrollLinearLayoutManager(Context context) {
        super(context);
    }


    public HorizontalScrollLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }


    public int getMeasureReferenceIndex() {
        return mMeasureReferenceIndex;
    }

    public void setMeasureReferenceIndex(int measureReferenceIndex) {
        mMeasureReferenceIndex = measureReferenceIndex;
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        //保存measure以后的宽高，不用每次layout都循环，先用onMeasure进行计算。
        if (mMeasuredWidth == 0 || mMeasuredHeight == 0) {
            // An empty adapter leaves both totals at 0, so the cache stays unset and the next call
            // measures again.
            int measuredWidth = 0;
            int measuredHeight = 0;
            final int widthMode = View.MeasureSpec.getMode(widthSpec);
            final int heightMode = View.MeasureSpec.getMode(heightSpec);
            int widthSize = View.MeasureSpec.getSize(widthSpec);
            int heightSize = View.MeasureSpec.getSize(heightSpec);
            final int itemCount = getItemCount();

            //设置默认的参考点
            if (mMeasureReferenceIndex >= itemCount) {
                mMeasureReferenceIndex = 0;
            }
            for (int i = 0; i < itemCount; i++) {
                measureScrapChild(recycler, i,
                        View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED),
                        mMeasuredDimension);
                // For example, a horizontal list with widths 100, 120 and 80 (margins included)
                // and reference item 0 of height 60 measures 300 by 60.
                if (getOrientation() == HORIZONTAL) {
                    measuredWidth += mMeasuredDimension[0];
                    if (i == mMeasureReferenceIndex) {
                        measuredHeight = mMeasuredDimension[1];
                    }
                } else {
                    measuredHeight += mMeasuredDimension[1];
                    if (i == mMeasureReferenceIndex) {
                        measuredWidth = mMeasuredDimension[0];
                    }
                }
            }

            // An EXACTLY spec keeps the parent's size. AT_MOST and UNSPECIFIED take the computed
            // total, even when it exceeds an AT_MOST limit.
            if (widthMode != View.MeasureSpec.EXACTLY) {
                widthSize = measuredWidth;
            }

            if (heightMode != View.MeasureSpec.EXACTLY) {
                heightSize = measuredHeight;
            }
            mMeasuredWidth = widthSize;
            mMeasuredHeight = heightSize;
        }
        setMeasuredDimension(mMeasuredWidth, mMeasuredHeight);
    }

    /**
     * Measures the item against the given specs minus this manager's padding, writes its width and
     * height including margins into measuredDimension, and returns the view to the recycler. A
     * null view leaves the array unchanged.
     */
    private void measureScrapChild(RecyclerView.Recycler recycler, int position, int widthSpec,
                                   int heightSpec, int[] measuredDimension) {
        View view = recycler.getViewForPosition(position);
        if (view != null) {
            final RecyclerView.LayoutParams p =
                    (RecyclerView.LayoutParams) view.getLayoutParams();
            final int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
                    getPaddingLeft() + getPaddingRight(), p.width);
            final int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
                    getPaddingTop() + getPaddingBottom(), p.height);
            view.measure(childWidthSpec, childHeightSpec);
            measuredDimension[0] = view.getMeasuredWidth() + p.leftMargin + p.rightMargin;
            measuredDimension[1] = view.getMeasuredHeight() + p.bottomMargin + p.topMargin;
            recycler.recycleView(view);
        }

    }
}
