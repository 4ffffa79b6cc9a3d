/*
 * Loading layout that turns its image through an image matrix as the user pulls, and spins it with
 * an endless rotate animation while refreshing. The pivot for the pull rotation comes from the
 * drawable's size. Stopping the refresh clears the animation and resets the matrix, so the next
 * pull starts unrotated.
 */
package com.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.R;

public class RotateLoadingLayout extends LoadingLayout {

	private final Animation rotateAnimation;
	private final Matrix matrix;
	private final boolean rotateWhilePulling;

	private float pivotX;
	private float pivotY;

	public RotateLoadingLayout(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.Orientation scrollDirection, TypedArray attrs, PullToRefreshBase.LayOrientation orient) {
		super(context, mode, scrollDirection, attrs, orient, PullToRefreshBase.AnimationStyle.ROTATE, true);
		// Defaults to true when the attribute is not set.
		rotateWhilePulling = attrs.getBoolean(R.styleable.PullToRefresh_ptrRotateDrawableWhilePulling, true);

		// The MATRIX scale type is what makes the ImageView draw through the matrix passed to
		// setImageMatrix.
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		matrix = new Matrix();
		imageView.setImageMatrix(matrix);

		// Two full turns (0 to 720 degrees) about the view's centre every 2000 ms, restarting
		// without end, using the interpolator supplied by the base layout.
		rotateAnimation = new RotateAnimation(0, 720, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setInterpolator(interpolator);
		rotateAnimation.setDuration(2000);
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		rotateAnimation.setRepeatMode(Animation.RESTART);
	}

	@Override
	public void onLoadingDrawableSet(Drawable imageDrawable) {
		if (null != imageDrawable) {
			// The pivot is the drawable's rounded centre; a 45 px wide drawable gives 22.5, which
			// rounds to 23.
			pivotX = Math.round(imageDrawable.getIntrinsicWidth() / 2f);
			pivotY = Math.round(imageDrawable.getIntrinsicHeight() / 2f);

			// A drawable with no intrinsic size reports -1, and Math.round(-0.5f) is 0, so this
			// falls back to half the measured view size, which is also 0 before the first measure.
			if (pivotX == 0.0f || pivotY == 0.0f) {
				pivotX = (float) imageView.getMeasuredWidth() / 2f;
				pivotY = (float) imageView.getMeasuredHeight() / 2f;
			}
		}
	}

	@Override
	protected void onPullProgress(float scale) {
		float angle;
		if (rotateWhilePulling) {
			// Turns counter-clockwise in proportion to the pull: scale 1 gives -90 degrees.
			angle = scale * -90f;
		} else {
			// Otherwise the angle holds at 0 until scale 0.5, rises to 180 at scale 1 and then
			// stays there; scale 0.75 gives 270 - 180 = 90 degrees.
			angle = Math.max(0f, Math.min(180f, (scale * 360f) - 180f));
		}

		matrix.setRotate(angle, pivotX, pivotY);
		imageView.setImageMatrix(matrix);
	}

	@Override
	protected void startRefreshAnimation() {
		imageView.startAnimation(rotateAnimation);
	}

	@Override
	protected void stopRefreshAnimation() {
		imageView.clearAnimation();
		// Without the reset, the last pull angle would stay on the image after the refresh.
		resetMatrix();
	}

	@Override
	protected void onScrollOffset(int offset) {
	}

	@Override
	protected void onReset() {
	}

	private void resetMatrix() {
		if (null != matrix) {
			matrix.reset();
			imageView.setImageMatrix(matrix);
		}
	}

	@Override
	protected int getDefaultDrawableResId() {
		return R.drawable.default_ptr_rotate;
	}

}
