/*
 * Loading layout that shows a MoguRefreshDrawable in its image view. Pull progress becomes the
 * drawable's level, and a refresh starts or stops the drawable's own animation. If it is told that
 * a drawable other than a MoguRefreshDrawable was set, it puts its own drawable back, so the
 * triangle graphic stays in place.
 */
package com.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.R;
import com.handmark.pulltorefresh.library.internal.drawable.MoguRefreshDrawable;

public class MoguLoadingLayout extends LoadingLayout {

	private MoguRefreshDrawable refreshDrawable;

	public MoguLoadingLayout(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.Orientation scrollDirection, TypedArray attrs, PullToRefreshBase.LayOrientation orient) {
		super(context, mode, scrollDirection, attrs, orient, PullToRefreshBase.AnimationStyle.BRIVAZO, false);
		refreshDrawable = new MoguRefreshDrawable(context);
		// Assigned after the super constructor returns, so the image view shows this drawable from
		// then on.
		imageView.setImageDrawable(refreshDrawable);
	}

	@Override
	protected int getDefaultDrawableResId() {
		return R.drawable.default_ptr_rotate;
	}

	@Override
	protected void onLoadingDrawableSet(Drawable imageDrawable) {
		if (!(imageDrawable instanceof MoguRefreshDrawable)) {
			imageView.setImageDrawable(refreshDrawable);
		}
	}

	@Override
	protected void onPullProgress(float scaleOfLayout) {
		Log.e(getClass().getName(), "scale of layout " + scaleOfLayout);
		// Drawable levels span 0 to 10000, so a scale of 0.5 becomes level 5000;
		// MoguRefreshDrawable clamps values outside that range.
		refreshDrawable.setLevel((int) (10000 * scaleOfLayout));
	}

	@Override
	protected void startRefreshAnimation() {
		if (refreshDrawable != null) {
			refreshDrawable.startAnimation();
		}
	}

	@Override
	protected void stopRefreshAnimation() {
		if (refreshDrawable != null) {
			// The stop is posted with a 300 ms delay, so the drawable keeps animating briefly
			// after the refresh ends, while startRefreshAnimation acts at once.
			postDelayed(new Runnable() {

				@Override
				public void run() {
					refreshDrawable.stopAnimation();
				}
			}, 300);
		}
	}

	@Override
	protected void onScrollOffset(int offset) {
	}

	@Override
	protected void onReset() {
	}

}
