/*
 * Drawable that draws a circular progress ring with an icon. While pulling, its level drives the
 * ring; once animation starts, a short time-based shrink runs. The state is LEVEL after a level
 * change, ANIM after startAnimation and NONE after stopAnimation, and in NONE nothing is drawn. In
 * ANIM each draw calls invalidateSelf, so frames keep coming until stopAnimation. The geometry is
 * fixed in pixels inside a 90 by 160 box, and invalidation from child drawables is forwarded to
 * this drawable's own callback.
 */
package com.handmark.pulltorefresh.library.internal.drawable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.handmark.pulltorefresh.library.R;

import java.lang.ref.WeakReference;

public class CircleRefreshDrawable extends Drawable implements Drawable.Callback
{

	private int primaryColor = Color.argb(255, 255, 0, 119);
	private int trackColor = Color.argb(255, 153, 153, 153);

	private int strokeWidth = 4;

	/**
	 * Upper limit of the grow-past-full effect; level 11000 gives factor 1.1.
	 */
	private float overshootScale = 1.1f;

	/**
	 * Ring bounds in pixels, 60 px across, centred on (45, 77), which is also the rotation centre
	 * below.
	 */
	private RectF arcRect = new RectF(15, 47, 75, 107);
	private float rotateCenterX = 45;
	private float rotateCenterY = 77;

	/**
	 * Top-left corner of the icon, also used as the pivot for overshoot scaling.
	 */
	private float iconX = 30;
	private float iconY = 62;

	// fields for drawing
	private Paint progressPaint, trackPaint, iconPaint;
	private int level;
	private long animStartTime;
	private WeakReference<Context> contextRef;
	private int intrinsicHeight;
	private int intrinsicWidth;
	private Bitmap icon;
	private AnimationState state = AnimationState.NONE;
	private static enum AnimationState
	{
		LEVEL, ANIM, NONE
	}

	public CircleRefreshDrawable(Context context)
	{
		contextRef = new WeakReference<Context>(context);
		// The context is read through the weak reference at once, so it must still be alive while
		// the constructor runs.
		icon = BitmapFactory.decodeResource(contextRef.get().getResources(), R.drawable.rotate_icon);
		progressPaint = new Paint();
		trackPaint = new Paint();
		iconPaint = new Paint();
		initProgressPaint(progressPaint);
		initTrackPaint(trackPaint);
		initIconPaint(iconPaint);
	}

	
	@Override
	public int getOpacity()
	{
		return PixelFormat.UNKNOWN;
	}

	@Override
	public void setAlpha(int alpha)
	{
	}

	@Override
	public void setColorFilter(ColorFilter cf)
	{
	}

	@Override
	public void invalidateDrawable(Drawable who)
	{
		final Callback callback = getCallback();
		if (callback != null)
		{
			callback.invalidateDrawable(this);
		}
	}

	@Override
	public void scheduleDrawable(Drawable who, Runnable what, long when)
	{
		final Callback callback = getCallback();
		if (callback != null)
		{
			callback.scheduleDrawable(this, what, when);
		}
	}

	@Override
	public void unscheduleDrawable(Drawable who, Runnable what)
	{
		final Callback callback = getCallback();
		if (callback != null)
		{
			callback.unscheduleDrawable(this, what);
		}
	}

	@Override
	public void draw(Canvas canvas)
	{
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		if (state == AnimationState.NONE) return;
		if (state == AnimationState.LEVEL)
		{
			drawLevel(canvas);
		}
		else if (state == AnimationState.ANIM)
		{
			drawAnimation(canvas);
			// Requesting another draw on every frame drives the time-based animation; after 300 ms
			// it keeps redrawing the final frame until stopAnimation.
			invalidateSelf();
		}
	}

	private void drawLevel(Canvas canvas)
	{
		if (level == 0) return; // nothing to draw

		int count = canvas.save();

		// Level 10000 is a full ring; level 5000 gives 0.5.
		float factor = level / 10000f;
		if (factor <= 1)
		{ // draw primary arc
			// The track fades as progress grows. At factor 0.25 the track alpha is 191, the arc
			// sweeps -90 degrees from the bottom, and the icon is drawn at alpha 63, turned -90
			// degrees.
			trackPaint.setAlpha((int)(255 * (1 - factor)));
			canvas.drawArc(arcRect, 90, 360, false, trackPaint);
			canvas.drawArc(arcRect, 90, -factor * 360, false, progressPaint);

			iconPaint.setAlpha((int)(255 * factor));
			canvas.rotate(-factor * 360, rotateCenterX, rotateCenterY);
			canvas.drawBitmap(icon, iconX, iconY, iconPaint);
		}
		else if (factor > 1 && factor <= overshootScale)
		{
			// Between levels 10000 and 11000 the full ring and icon grow about the icon corner;
			// level 10500 scales by 1.05.
			canvas.scale(factor, factor, iconX, iconY);
			canvas.drawArc(arcRect, 90, 360, false, progressPaint);

			iconPaint.setAlpha(255);
			canvas.drawBitmap(icon, iconX, iconY, iconPaint);
		}
		else
		{
			// onLevelChange clamps only negative levels, so this branch caps any level above 11000
			// at overshootScale.
			float scale = 1 * overshootScale;
			canvas.scale(scale, scale, iconX, iconY);
			canvas.drawArc(arcRect, 90, 360, false, progressPaint);

			iconPaint.setAlpha(255);
			canvas.drawBitmap(icon, iconX, iconY, iconPaint);
		}

		canvas.restoreToCount(count);

	}

	private void drawAnimation(Canvas canvas)
	{
		final int animSize = 300;
		int count = canvas.save();
		long deltaTime = (long)(System.currentTimeMillis() - animStartTime);
		if (deltaTime > animSize)
		{
			canvas.drawArc(arcRect, 90, 360, false, progressPaint);

			iconPaint.setAlpha(255);
			canvas.drawBitmap(icon, iconX, iconY, iconPaint);
			canvas.restoreToCount(count);
			return;
		}

		float factor = (float)deltaTime / animSize;
		// The scale falls linearly from 1.1 to 1.0 over 300 ms; at 150 ms factor 0.5 gives 1.05.
		float scale = overshootScale - factor * (overshootScale - 1);
		canvas.scale(scale, scale, iconX, iconY);
		canvas.drawArc(arcRect, 90, 360, false, progressPaint);

		iconPaint.setAlpha(255);
		canvas.drawBitmap(icon, iconX, iconY, iconPaint);
		canvas.restoreToCount(count);

	}

	private void initProgressPaint(Paint progressPaint)
	{
		progressPaint.reset();
		progressPaint.setAntiAlias(true);
		progressPaint.setColor(primaryColor);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeWidth(strokeWidth);
	}

	private void initTrackPaint(Paint trackPaint)
	{
		trackPaint.reset();
		trackPaint.setAntiAlias(true);
		trackPaint.setColor(trackColor);
		trackPaint.setStyle(Paint.Style.STROKE);
		trackPaint.setStrokeWidth(strokeWidth);
	}

	/**
	 * Sets no colour; bitmaps drawn with this paint use only the alpha set before each draw.
	 */
	private void initIconPaint(Paint trackPaint)
	{
		trackPaint.reset();
		trackPaint.setAntiAlias(true);
		trackPaint.setStyle(Paint.Style.STROKE);
		trackPaint.setStrokeWidth(strokeWidth);
	}

	@Override
	public int getIntrinsicWidth()
	{
		if (intrinsicWidth == 0)
		{
			// Fixed at 90 px, with no density scaling; 0 marks "not yet set".
			intrinsicWidth = 90;
		}
		return intrinsicWidth;
	}

	@Override
	public int getIntrinsicHeight()
	{
		if (intrinsicHeight == 0)
		{
			intrinsicHeight = 160;
		}
		return intrinsicHeight;
	}

	public void startAnimation()
	{
		// A repeated start is ignored, so the start time is not reset in the middle of the
		// animation.
		if (state == AnimationState.ANIM) return;
		animStartTime = System.currentTimeMillis();
		state = AnimationState.ANIM;
		invalidateSelf();
	}

	public void stopAnimation()
	{
		if (state == AnimationState.NONE) return;
		animStartTime = -1;
		state = AnimationState.NONE;
		invalidateSelf();
	}

	@Override
	protected boolean onLevelChange(int level)
	{
		// Only negative levels are clamped; drawLevel handles values above 10000 through its
		// overshoot branches.
		if (level < 0)
		{
			level = 0;
		}
		this.level = level;
		state = AnimationState.LEVEL;
		invalidateSelf();
		return super.onLevelChange(level);
	}

}
