package com.alibaba.android.vlayout.layout;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.VirtualLayoutManager;

/**
 * Stand-in for vlayout's BaseLayoutHelper (the served com.alibaba.android:vlayout, 1.3.0 and
 * 1.2.40, has no onSetViewHolderOffset, which SubAdapter overrides): a section with margins
 * (outside its background), paddings (inside it) and a background color; subclasses lay out the
 * content inside the paddings.
 */
public abstract class BaseLayoutHelper extends LayoutHelper {

    protected int mMarginLeft, mMarginTop, mMarginRight, mMarginBottom;
    protected int mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom;
    private int mBgColor;
    private LayoutViewBindListener mBindListener;
    private LayoutViewUnBindListener mUnBindListener;

    public void setMarginLeft(int margin) {
        mMarginLeft = margin;
    }

    public void setMarginTop(int margin) {
        mMarginTop = margin;
    }

    public void setMarginRight(int margin) {
        mMarginRight = margin;
    }

    public void setMarginBottom(int margin) {
        mMarginBottom = margin;
    }

    public void setPaddingLeft(int padding) {
        mPaddingLeft = padding;
    }

    public void setPaddingTop(int padding) {
        mPaddingTop = padding;
    }

    public void setPaddingRight(int padding) {
        mPaddingRight = padding;
    }

    public void setPaddingBottom(int padding) {
        mPaddingBottom = padding;
    }

    public void setBgColor(int bgColor) {
        mBgColor = bgColor;
    }

    @Override
    public int getBgColor() {
        return mBgColor;
    }

    /** Kept for a background view; this layout manager paints the background color itself. */
    public void setLayoutViewBindListener(LayoutViewBindListener listener) {
        mBindListener = listener;
    }

    public void setLayoutViewUnBindListener(LayoutViewUnBindListener listener) {
        mUnBindListener = listener;
    }

    @Override
    public final int layoutSection(VirtualLayoutManager manager, RecyclerView.Recycler recycler,
                                   int top, int left, int width) {
        int boxTop = top + mMarginTop;
        int boxLeft = left + mMarginLeft;
        int boxWidth = width - mMarginLeft - mMarginRight;
        int contentBottom = layoutContent(manager, recycler, boxTop + mPaddingTop, boxLeft + mPaddingLeft,
                boxWidth - mPaddingLeft - mPaddingRight);
        int boxBottom = contentBottom + mPaddingBottom;
        mLayoutRegion.set(boxLeft, boxTop, boxLeft + boxWidth, boxBottom);
        return boxBottom + mMarginBottom;
    }

    /** Lays the items out inside the paddings and returns the bottom of the content. */
    protected abstract int layoutContent(VirtualLayoutManager manager, RecyclerView.Recycler recycler,
                                         int top, int left, int width);

    public interface LayoutViewBindListener {
        void onBind(View layoutView, BaseLayoutHelper baseLayoutHelper);
    }

    public interface LayoutViewUnBindListener {
        void onUnbind(View layoutView, BaseLayoutHelper baseLayoutHelper);
    }
}
