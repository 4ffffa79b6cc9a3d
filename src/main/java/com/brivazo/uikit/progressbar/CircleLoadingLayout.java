/*
 * Frame layout that hosts a CircleLoadingDrawable in an ImageView and exposes start and stop for
 * it. Every constructor runs init, which reads the cll_* attributes. Missing attributes fall back
 * to a 60 degree arc, 1000 ms, a 1.5dp stroke, a 31dp center radius and the two color resources.
 */
package com.brivazo.uikit.progressbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class CircleLoadingLayout extends FrameLayout {
    private ImageView imageView;
    private CircleLoadingDrawable drawable;
    private float arcDegree;
    private long duration;
    private float strokeWidth;
    private float centerRadius;
    private int circleColor;
    private int grayCircleColor;

    public CircleLoadingLayout(Context context) {
        super(context);
        init(context, null);
    }

    public CircleLoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CircleLoadingLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        drawable = new CircleLoadingDrawable(context);

        // attrs is null when the view is built from code; every value then comes from the defaults
        // given below.
        TypedArray ats = context.obtainStyledAttributes(attrs, ProgressbarIds.CircleLoadingLayoutStyleable.CircleLoadingLayout);
        arcDegree = ats.getFloat(ProgressbarIds.CircleLoadingLayoutStyleable.CircleLoadingLayout_cll_arc_degree, 60f);
        drawable.setSweepAngle(arcDegree);

        duration = ats.getInt(ProgressbarIds.CircleLoadingLayoutStyleable.CircleLoadingLayout_cll_duration, 1000);
        drawable.setDuration(duration);

        strokeWidth = ats.getFloat(ProgressbarIds.CircleLoadingLayoutStyleable.CircleLoadingLayout_cll_stroke_width, 1.5f);
        drawable.setStrokeWidthDp(strokeWidth);

        centerRadius = ats.getFloat(ProgressbarIds.CircleLoadingLayoutStyleable.CircleLoadingLayout_cll_center_radius, 31f);
        drawable.setCenterRadiusDp(centerRadius);

        circleColor = ats.getColor(ProgressbarIds.CircleLoadingLayoutStyleable.CircleLoadingLayout_cll_circle_color, context.getResources().getColor(ProgressbarIds.ColorIds.circle_color));
        drawable.setCircleColor(circleColor);

        grayCircleColor = ats.getColor(ProgressbarIds.CircleLoadingLayoutStyleable.CircleLoadingLayout_cll_gray_circle_color, context.getResources().getColor(ProgressbarIds.ColorIds.gray_circle_color));
        drawable.setGrayCircleColor(grayCircleColor);
        // Called once all values are read, because a TypedArray must not be used after recycle.
        ats.recycle();

        // Must run after the setters: the drawable's constructor already ran setup with its
        // built-in values, and only this second call applies the attribute values to the paints
        // and animator.
        drawable.setup(context);

        LayoutInflater.from(context).inflate(ProgressbarIds.LayoutIds.circle_loading_layout, this, true);
        imageView = (ImageView) findViewById(ProgressbarIds.WidgetIds.image_view);
        imageView.setImageDrawable(drawable);

    }

    public void start() {
        drawable.start();
    }

    public void stop() {
        // Guarded so that stopping an idle spinner does not cancel the animator.
        if (drawable.isRunning()) {
            drawable.stop();
        }
    }


}
