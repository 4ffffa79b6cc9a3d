/*
 * Stand-in for the loading layout base of the modified Android-PullToRefresh library
 * (com.handmark.pulltorefresh.library.internal.LoadingLayout, not served). It holds the image that
 * shows the pull and turns the pull's steps (offset, refreshing, reset) into the hooks
 * that RotateLoadingLayout, ScaleLoadingLayout and MoguLoadingLayout implement.
 */
package com.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.R;

/**
 * Wraps one centred ImageView in a container and takes its drawable from the ptrDrawable
 * attribute, falling back to the subclass's default only when useDefaultDrawable is set. The final
 * methods pass the pull's steps to abstract hooks; reset stops the refresh animation, restores the
 * drawable, then calls onReset.
 */
public abstract class LoadingLayout extends FrameLayout {

    protected final Interpolator interpolator = new LinearInterpolator();
    protected final PullToRefreshBase.Mode mode;
    protected final PullToRefreshBase.Orientation orientation;
    protected final PullToRefreshBase.LayOrientation layOrientation;
    protected final PullToRefreshBase.AnimationStyle animationStyle;
    protected final FrameLayout container;
    protected final ImageView imageView;

    /**
     * @param useDefaultDrawable without a ptrDrawable attribute, show getDefaultDrawableResId()
     */
    public LoadingLayout(Context context, PullToRefreshBase.Mode mode,
            PullToRefreshBase.Orientation orientation, TypedArray attrs,
            PullToRefreshBase.LayOrientation layOrientation, PullToRefreshBase.AnimationStyle animationStyle,
            boolean useDefaultDrawable) {
        super(context);
        this.mode = mode;
        this.orientation = orientation;
        this.layOrientation = layOrientation;
        this.animationStyle = animationStyle;
        container = new FrameLayout(context);
        imageView = new ImageView(context);
        container.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        addView(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        Drawable drawable = attrs != null && attrs.hasValue(R.styleable.PullToRefresh_ptrDrawable)
                ? attrs.getDrawable(R.styleable.PullToRefresh_ptrDrawable) : null;
        if (drawable == null && useDefaultDrawable) {
            drawable = context.getResources().getDrawable(getDefaultDrawableResId());
        }
        // This hook and getDefaultDrawableResId run during this constructor, before a subclass's
        // own fields are assigned.
        setLoadingDrawable(drawable);
    }

    /** Places the content by the layout orientation: against the content's start or end, or centred. */
    protected void initContentLayout() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) container.getLayoutParams();
        boolean vertical = orientation != PullToRefreshBase.Orientation.HORIZONTAL;
        switch (layOrientation) {
            case START:
                params.gravity = vertical ? Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL : Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                break;
            case END:
                params.gravity = vertical ? Gravity.TOP | Gravity.CENTER_HORIZONTAL : Gravity.LEFT | Gravity.CENTER_VERTICAL;
                break;
            default:
                params.gravity = Gravity.CENTER;
                break;
        }
        container.setLayoutParams(params);
    }

    public final void setLoadingDrawable(Drawable drawable) {
        imageView.setImageDrawable(drawable);
        onLoadingDrawableSet(drawable);
    }

    /** The content is pulled offset pixels away. */
    public final void onScroll(int offset) {
        onScrollOffset(offset);
    }

    public final void refreshing() {
        startRefreshAnimation();
    }

    public final void reset() {
        stopRefreshAnimation();
        restoreDrawable();
        onReset();
    }

    /** Puts the image back as it was before the pull. */
    protected void restoreDrawable() {
    }

    /** The content's size along the pull. */
    protected int getContentValue() {
        return orientation == PullToRefreshBase.Orientation.HORIZONTAL ? container.getWidth() : container.getHeight();
    }

    protected abstract int getDefaultDrawableResId();

    protected abstract void onLoadingDrawableSet(Drawable imageDrawable);

    protected abstract void onPullProgress(float scaleOfLayout);

    protected abstract void startRefreshAnimation();

    protected abstract void stopRefreshAnimation();

    protected abstract void onScrollOffset(int offset);

    protected abstract void onReset();
}
