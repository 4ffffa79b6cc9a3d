/*
 * Pull-to-refresh header view. It inflates a layout and shows a CircleRefreshDrawable in the
 * indicator image while the user pulls. While refreshing it swaps to a frame animation on the
 * rotate icon. Pull progress reaches the drawable through setLevel, and finish starts the
 * drawable's settle animation. stopRefreshing clears both the drawable and the frame animation,
 * and reset brings the indicator back.
 */
package com.garvebex;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garvebex.drawable.CircleRefreshDrawable;

public class CircleRefreshLayout extends RelativeLayout implements RefreshView {

    private ImageView indicatorView;
    private ImageView rotateIcon;
    private ImageView headerBgImage;
    private CircleRefreshDrawable drawable;
    /**
     * Static, so it is loaded once and shared by all instances: each one sets it on its rotate
     * icon and starts or stops the same object.
     */
    private static AnimationDrawable animationDrawable;

    public CircleRefreshLayout(Context context) {
        this(context, null);
    }

    public CircleRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        drawable = new CircleRefreshDrawable(context);
        inflate(context, R2.Layout2.pull_refresh_layout_circle_layout, this);

        indicatorView = (ImageView) findViewById(R2.Id.indicator_view);
        indicatorView.setImageDrawable(drawable);
        rotateIcon = (ImageView) findViewById(R2.Id.rotate_icon);
        headerBgImage = (ImageView) findViewById(R2.Id.header_bg_image);
        if (animationDrawable == null) {
            animationDrawable = (AnimationDrawable) getResources().getDrawable(R2.Drawable2.ptr_animation_drawable);
        }
        if (rotateIcon != null) {
            rotateIcon.setImageDrawable(animationDrawable);
        }
    }

    @Override
    public void reset() {
        rotateIcon.setVisibility(View.GONE);
        indicatorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void startRefreshing() {
        indicatorView.setVisibility(View.GONE);
        rotateIcon.setVisibility(View.VISIBLE);
        animationDrawable.start();
    }

    @Override
    public void stopRefreshing() {
        drawable.stopAnim();
        rotateIcon.setVisibility(View.GONE);
        animationDrawable.stop();
    }

    @Override
    public void setProgress(float progress) {
        // Levels scale by 40000, so progress 0.25 gives level 10000, a full ring. Progress 0.275
        // gives 11000, where the drawable stops growing, and any larger progress draws the same as
        // 0.275.
        drawable.setLevel((int) (progress * 10000 * 4.0f));
    }

    public int getHeaderHeight() {
        // Returns the drawable's fixed intrinsic height of 160 pixels.
        return drawable.getIntrinsicHeight();
    }

    @Override
    public void hide() {

    }

    @Override
    public void finish() {
        // Later calls are ignored by startAnim until stopRefreshing or a level change moves the
        // drawable out of its animating state.
        drawable.startAnim();
    }

    public ImageView getImageView() {
        return headerBgImage;
    }
}
