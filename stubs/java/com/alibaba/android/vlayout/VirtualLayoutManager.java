package com.alibaba.android.vlayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for vlayout's VirtualLayoutManager (the served com.alibaba.android:vlayout, 1.3.0 and
 * 1.2.40, has no onSetViewHolderOffset, which SubAdapter overrides): a vertical RecyclerView layout
 * manager that lays the adapter out section by section, each section (a range of items) by its
 * {@link LayoutHelper} (linear, grid, staggered, sticky, fixed). It lays out every item on each
 * pass (the pages it serves are short) and scrolls by moving the whole layout; the sections'
 * background colors are drawn behind them.
 */
public class VirtualLayoutManager extends RecyclerView.LayoutManager {

    public static final int HORIZONTAL = RecyclerView.HORIZONTAL;
    public static final int VERTICAL = RecyclerView.VERTICAL;

    private final int mOrientation;
    private List<LayoutHelper> mHelpers = Collections.emptyList();
    private LayoutViewFactory mLayoutViewFactory;
    private int mRecycleOffset;
    private int mScrollOffset;
    private int mContentHeight;

    private final RecyclerView.ItemDecoration mBackgrounds = new RecyclerView.ItemDecoration() {
        private final Paint paint = new Paint();

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            for (LayoutHelper helper : mHelpers) {
                Rect region = helper.mLayoutRegion;
                if (helper.getBgColor() != 0 && !region.isEmpty()) {
                    paint.setColor(helper.getBgColor());
                    c.drawRect(region.left, region.top - mScrollOffset, region.right, region.bottom - mScrollOffset, paint);
                }
            }
        }
    };

    public VirtualLayoutManager(Context context) {
        this(context, VERTICAL, false);
    }

    /** Only the vertical orientation is laid out; reverseLayout is not supported. */
    public VirtualLayoutManager(Context context, int orientation, boolean reverseLayout) {
        mOrientation = orientation;
    }

    public int getOrientation() {
        return mOrientation;
    }

    public void setLayoutHelpers(List<LayoutHelper> helpers) {
        mHelpers = helpers == null ? Collections.<LayoutHelper>emptyList() : new ArrayList<>(helpers);
        requestLayout();
    }

    public void setLayoutViewFactory(LayoutViewFactory factory) {
        mLayoutViewFactory = factory;
    }

    /** Extra distance outside the screen kept laid out; every item is laid out here anyway. */
    public void setRecycleOffset(int offset) {
        mRecycleOffset = offset;
    }

    public int getScrollOffset() {
        return mScrollOffset;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        view.removeItemDecoration(mBackgrounds);
        view.addItemDecoration(mBackgrounds);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        view.removeItemDecoration(mBackgrounds);
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        layoutAll(recycler, state);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int max = Math.max(0, mContentHeight - getHeight());
        int target = Math.max(0, Math.min(max, mScrollOffset + dy));
        int consumed = target - mScrollOffset;
        if (consumed != 0) {
            mScrollOffset = target;
            layoutAll(recycler, state);
        }
        return consumed;
    }

    @Override
    public void scrollToPosition(int position) {
        mScrollOffset = 0;
        requestLayout();
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        return mScrollOffset;
    }

    @Override
    public int computeVerticalScrollRange(RecyclerView.State state) {
        return mContentHeight;
    }

    @Override
    public int computeVerticalScrollExtent(RecyclerView.State state) {
        return getHeight();
    }

    private void layoutAll(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        if (state.getItemCount() == 0) {
            mContentHeight = 0;
            mScrollOffset = 0;
            return;
        }
        int left = getPaddingLeft();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int bottom = getPaddingTop();
        for (LayoutHelper helper : mHelpers) {
            helper.mLayoutRegion.setEmpty();
            Range<Integer> range = helper.getRange();
            if (range == LayoutHelper.RANGE_EMPTY || range.getUpper() >= state.getItemCount()) {
                continue;
            }
            bottom = helper.layoutSection(this, recycler, bottom, left, width);
        }
        mContentHeight = bottom + getPaddingBottom();
        for (LayoutHelper helper : mHelpers) {
            if (helper.getRange() != LayoutHelper.RANGE_EMPTY && helper.getRange().getUpper() < state.getItemCount()) {
                helper.layoutFloating(this, recycler);
            }
        }
        // scrolled past a shortened content: come back within it
        int max = Math.max(0, mContentHeight - getHeight());
        if (mScrollOffset > max) {
            mScrollOffset = max;
            layoutAll(recycler, state);
        }
    }

    /**
     * Gets the item's view and measures it: {@code width} wide when {@code exactWidth}, else within
     * it by its layout params; its height wraps unless its params fix one. Not added yet.
     */
    public View measureItem(RecyclerView.Recycler recycler, int position, int width, boolean exactWidth) {
        View view = recycler.getViewForPosition(position);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        int horizontalMargins = lp.leftMargin + lp.rightMargin;
        int widthSpec = exactWidth
                ? View.MeasureSpec.makeMeasureSpec(Math.max(0, width - horizontalMargins), View.MeasureSpec.EXACTLY)
                : getChildMeasureSpec(width, View.MeasureSpec.EXACTLY, horizontalMargins, lp.width, false);
        int heightSpec = getChildMeasureSpec(0, View.MeasureSpec.UNSPECIFIED, lp.topMargin + lp.bottomMargin,
                lp.height == ViewGroup.LayoutParams.MATCH_PARENT ? ViewGroup.LayoutParams.WRAP_CONTENT : lp.height, true);
        view.measure(widthSpec, heightSpec);
        return view;
    }

    /** The height a measured item takes, its vertical margins included. */
    public int heightWithMargins(View view) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        return view.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
    }

    /** Adds a measured item with its top-left margin corner at (left, top) in content coordinates. */
    public void placeItem(View view, int left, int top) {
        placeItemOnScreen(view, left, top - mScrollOffset);
    }

    /** Adds a measured item with its top-left margin corner at (left, top) in the view's coordinates. */
    public void placeItemOnScreen(View view, int left, int top) {
        addView(view);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        int l = left + lp.leftMargin;
        int t = top + lp.topMargin;
        layoutDecorated(view, l, t, l + view.getMeasuredWidth(), t + view.getMeasuredHeight());
    }

    /** Lays an item out at once (measure and place) and returns the height it takes. */
    public int layoutItem(RecyclerView.Recycler recycler, int position, int left, int top, int width, boolean exactWidth) {
        View view = measureItem(recycler, position, width, exactWidth);
        placeItem(view, left, top);
        return heightWithMargins(view);
    }

    /** vlayout's item layout params. */
    public static class LayoutParams extends RecyclerView.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
