/*
 * Draws a spinner: a full gray ring with a shorter colored arc that keeps rotating while the
 * drawable runs. setup converts the dp sizes to pixels, configures both paints and builds an
 * endless ValueAnimator. The animator's eased 0..1 value moves the arc's start angle through
 * updateArc, and each update requests a redraw. Setters only change fields: color, stroke, inset
 * and duration reach the paints and animator at the next setup call, while the sweep angle is read
 * on every draw.
 */
package com.brivazo.uikit.progressbar;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

public class CircleLoadingDrawable extends Drawable implements Animatable {

    private final Paint arcPaint = new Paint();
    private final Paint backgroundPaint = new Paint();


    private RectF arcBounds = new RectF();
    private ValueAnimator animator;
    /**
     * Pixels trimmed from each side of the bounds before drawing, computed in setup.
     */
    private float arcInset;

    /**
     * Degrees as Canvas.drawArc takes them, where -90 is the top of the circle; progress is the
     * last animated value seen by updateArc.
     */
    private float startAngle = -90f;
    private float sweepAngle = 60f;
    private long duration = 1000;
    private float progress = 0f;

    private float baseRadiusDp = 65;
    private float strokeWidthDp = 1.5f;
    private float centerRadiusDp = 31;

    private int circleColor;
    private int grayCircleColor;


    public CircleLoadingDrawable(Context context) {
        setup(context);
    }


    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }


    public void setup(Context context) {

        // Half the pixel value of baseRadiusDp (taking the min of two equal values gives that
        // value) minus centerRadiusDp. At density 2, 65dp is 130px, half of that is 65, and 31dp
        // is 62px, which leaves a 3px inset.
        arcInset = Math.min(
                dpToPx(context, baseRadiusDp),
                dpToPx(context, baseRadiusDp)) / 2f - dpToPx(context, centerRadiusDp);

        arcPaint.setAntiAlias(true);
        arcPaint.setStrokeWidth(dpToPx(context, strokeWidthDp));
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(circleColor);


        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStrokeWidth(dpToPx(context, strokeWidthDp));
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeCap(Paint.Cap.ROUND);
        backgroundPaint.setColor(grayCircleColor);

        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setDuration(duration);
        animator.setInterpolator(new CosineInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                updateArc((Float) valueAnimator.getAnimatedValue());
                invalidateSelf();
            }
        });


    }

    @Override
    public void start() {
        animator.start();
    }

    @Override
    public void stop() {
        animator.cancel();
    }

    @Override
    public boolean isRunning() {
        return animator.isRunning();
    }

    @Override
    public void draw(Canvas canvas) {
        final int saveCount = canvas.save();

        arcBounds.set(getBounds());
        arcBounds.inset(arcInset, arcInset);

        // The gray full ring is drawn first so the colored arc paints over it; both begin at
        // startAngle.
        canvas.drawArc(arcBounds, startAngle, 360f, false, backgroundPaint);
        canvas.drawArc(arcBounds, startAngle, sweepAngle, false, arcPaint);

        canvas.restoreToCount(saveCount);
    }


    // 动画值回绕时重置起始角度，否则按增量旋转
    private void updateArc(float value) {
        if(progress > value) {
            // A drop in value means the animator has restarted, so the angle snaps back to the
            // top; the play time read here is written back after the reset.
            long position = animator.getCurrentPlayTime();
            startAngle = -90f;
            progress = 0;
            animator.setCurrentPlayTime(position);
        } else {
            // Rotates by the share of a turn made since the last update: going from 0.25 to 0.5
            // adds 90 degrees, so each cycle turns the arc 360 degrees, fastest mid-cycle because
            // of the cosine easing.
            startAngle += (value - progress) * 360f;
            progress = value;
        }
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 1.5dp at density 3 is 4.5, plus
     * 0.5 gives 5px.
     */
    protected int dpToPx(Context context, float dp) {
        return (int) ((dp *
                context.getResources().getDisplayMetrics().density) + 0.5f);
    }

    public void setSweepAngle(float sweepAngle) {
        this.sweepAngle = sweepAngle;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setStrokeWidthDp(float strokeWidthDp) {
        this.strokeWidthDp = strokeWidthDp;
    }

    public void setCenterRadiusDp(float centerRadiusDp) {
        this.centerRadiusDp = centerRadiusDp;
    }

    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
    }

    public void setGrayCircleColor(int grayCircleColor) {
        this.grayCircleColor = grayCircleColor;
    }
}
