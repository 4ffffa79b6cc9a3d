/*
 * Loading layout that keeps its drawable at natural size until the pull distance passes it. After
 * that it stretches the image view along the pull axis to fill the offset minus the container
 * padding. The padding is added to the drawable size to report the content size. restoreDrawable
 * puts the saved drawable back at its natural size.
 */
package com.handmark.pulltorefresh.library.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.R;

@SuppressLint("ViewConstructor")
public class ScaleLoadingLayout extends LoadingLayout
{

	private Drawable scaleDrawable = null;
	private int drawableWidth = 0;
	private int drawableHeight = 0;

	private int paddingLeft = 0;
	private int paddingTop = 0;
	private int paddingRight = 0;
	private int paddingBottom = 0;

	public ScaleLoadingLayout(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.Orientation scrollDirection, TypedArray attrs, PullToRefreshBase.LayOrientation orient)
	{
		super(context, mode, scrollDirection, attrs, orient, PullToRefreshBase.AnimationStyle.SCALE, true);

		initContentLayout();

		// Left, right and top padding are 24 dp and bottom padding is 0; onScrollOffset and
		// getContentValue subtract or add these same values.
		paddingLeft = DisplayHelper.getInstance(getContext()).dpToPx(24);
		paddingRight = paddingLeft;
		paddingTop = DisplayHelper.getInstance(getContext()).dpToPx(24);
		paddingBottom = 0;
		container.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
	}

	@Override
	protected void onLoadingDrawableSet(Drawable imageDrawable)
	{
		if (null != imageDrawable)
		{
			// Stores the drawable and its intrinsic size. A null drawable leaves the earlier
			// values, and until one arrives both sizes stay 0.
			scaleDrawable = imageDrawable;
			drawableWidth = imageDrawable.getIntrinsicWidth();
			drawableHeight = imageDrawable.getIntrinsicHeight();
		}
	}

	@Override
	protected int getDefaultDrawableResId()
	{
		return R.drawable.default_ptr_scale;
	}

	@Override
	protected void onPullProgress(float scaleOfLayout)
	{
	}

	@Override
	protected void onScrollOffset(int offset)
	{
		// Space left for the image along the pull axis. For example, vertical, offset -200,
		// density 1.5 (top padding 36): showSize is 164, and a 100 px high drawable is stretched
		// to 164.
		int showSize = 0;
		int dSize = 0;
		switch (orientation)
		{
			case HORIZONTAL:
				showSize = Math.abs(offset) - paddingLeft - paddingRight;
				dSize = drawableWidth;
				break;

			case VERTICAL:
			default:
				showSize = Math.abs(offset) - paddingTop - paddingBottom;
				dSize = drawableHeight;
				break;
		}

		// The view only grows here; it goes back to natural size in restoreDrawable.
		if (showSize > dSize && imageView != null)
		{
			applyLayoutSize(showSize);
		}
	}

	private void applyLayoutSize(int value)
	{
		if (imageView == null) return;

		// Changes the existing params and sets them again so the change takes effect; this expects
		// the image view to already have layout params.
		final ViewGroup.LayoutParams params = imageView.getLayoutParams();

		switch (orientation)
		{
			case HORIZONTAL:
				params.width = value;
				// The cross axis keeps the drawable's natural size.
				params.height = drawableHeight;
				break;

			case VERTICAL:
			default:
				params.width = drawableWidth;
				params.height=value;
				break;
		}

		imageView.setLayoutParams(params);
	}

	@Override
	protected void startRefreshAnimation()
	{
	}

	@Override
	protected void stopRefreshAnimation()
	{
	}

	@Override
	protected void onReset()
	{
	}

	@Override
	protected void restoreDrawable()
	{
		if (imageView != null)
		{
			imageView.setBackgroundColor(Color.TRANSPARENT);
			if (scaleDrawable != null)
			{
				imageView.setImageDrawable(scaleDrawable);

				ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
				// Undoes any stretching done by applyLayoutSize.
				layoutParams.width = drawableWidth;
				layoutParams.height = drawableHeight;
				imageView.setLayoutParams(layoutParams);
			}
		}
	}

	@Override
	protected int getContentValue()
	{
		// Natural size plus padding along the pull axis; vertical, 100 px drawable at density 1.5
		// gives 100 + 36 + 0 = 136.
		switch (orientation)
		{
			case HORIZONTAL:
				return drawableWidth + paddingLeft + paddingRight;
			case VERTICAL:
			default:
				return drawableHeight + paddingTop + paddingBottom;
		}
	}
}
