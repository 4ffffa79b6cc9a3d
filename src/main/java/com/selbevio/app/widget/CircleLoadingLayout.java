/*
 * Builds a FrameLayout holding one ImageView that shows a CircleLoadingDrawable, configured from
 * styled XML attributes with built-in defaults, and lets callers start and stop its animation. All
 * three constructors funnel into init, so a view made in code gets the same setup as one inflated
 * without attributes.
 */
package com.selbevio.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.selbevio.app.R;
import com.brivazo.uikit.progressbar.CircleLoadingDrawable;
import com.brivazo.uikit.progressbar.ProgressbarIds;

public class CircleLoadingLayout extends FrameLayout {
    private float mArcDegree;
    private int mCircleColor;
    private int mGrayCircleColor;
    private long mDuration;
    private float mStrokeWidth;
    private float mCenterRadius;
    private ImageView mLoadingDrawableIv;
    private CircleLoadingDrawable mCirLoadingDrawable;

    public CircleLoadingLayout(Context context) {
        super(context);
        init(context, null);
    }

    public CircleLoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CircleLoadingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attr) {
        mCirLoadingDrawable = new CircleLoadingDrawable(context);
        // With a null AttributeSet from the one-argument constructor, each getter below returns
        // its default unless the theme sets that attribute.
        TypedArray attrArray = context.obtainStyledAttributes(attr, ProgressbarIds.CircleLoadingLayoutStyleable.CircleLoadingLayout);

        // Values are read by position in the styleable array; without XML values the sweep angle
        // is 60, the duration 1000, the stroke 1.5 dp and the center radius 31 dp.
        mArcDegree = attrArray.getFloat(0, 60);
        mCirLoadingDrawable.setSweepAngle(mArcDegree);

        mDuration = attrArray.getInt(3, 1000);
        mCirLoadingDrawable.setDuration(mDuration);

        mStrokeWidth = attrArray.getFloat(5, 1.5f);
        mCirLoadingDrawable.setStrokeWidthDp(mStrokeWidth);

        mCenterRadius = attrArray.getFloat(1, 31);
        mCirLoadingDrawable.setCenterRadiusDp(mCenterRadius);

        mCircleColor = attrArray.getColor(2, context.getResources()
                .getColor(R.color.circle_color));
        mCirLoadingDrawable.setCircleColor(mCircleColor);

        mGrayCircleColor = attrArray.getColor(4, context.getResources()
                .getColor(R.color.gray_circle_color));
        mCirLoadingDrawable.setGrayCircleColor(mGrayCircleColor);
        attrArray.recycle();

        // setup is called only after every setter has been applied and the array recycled.
        mCirLoadingDrawable.setup(context);

        /**
         * 用关联布局及ImageView去包裹CircleLoadingDrawable
         */
        LayoutInflater.from(context).inflate(R.layout.mlpf_circle_loading_layout, this, true);

        // The inflated layout must contain an ImageView with id image_view, or the cast and
        // setImageDrawable here fail.
        mLoadingDrawableIv = (ImageView) this.findViewById(R.id.image_view);

        mLoadingDrawableIv.setImageDrawable(mCirLoadingDrawable);
    }

    /**
     * 开始执行loading 逻辑
     */
    public void startLoading() {
        mCirLoadingDrawable.start();
    }

    /**
     * 停止执行loading 逻辑
     */
    public void stopLoading() {
        // Because isRunning is checked first, calling stopLoading while idle does nothing.
        if (mCirLoadingDrawable.isRunning()) {
            mCirLoadingDrawable.stop();
        }
    }
}
