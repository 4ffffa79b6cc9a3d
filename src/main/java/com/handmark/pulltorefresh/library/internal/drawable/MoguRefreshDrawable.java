/*
 * Drawable that draws an outlined, downward-pointing equilateral triangle that grows edge by edge
 * with its level while pulling. On startAnimation it shrinks that outline while a filled triangle
 * grows inside it. From 300 ms on, a smaller filled triangle moves down and back up while
 * spinning. The state changes as in level changes, startAnimation and stopAnimation; in ANIM each
 * draw calls invalidateSelf, so frames continue until stopped. Sizes come from a 30 by 80 dp box
 * with 3 dp side padding and 20 dp top padding, and getPadding reports the same padding. The two
 * Path objects are reused and reset before each build.
 */
package com.handmark.pulltorefresh.library.internal.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import java.lang.ref.WeakReference;

public class MoguRefreshDrawable extends Drawable implements Drawable.Callback
{

	private int color = Color.argb(255, 251, 48, 115);

	/**
	 * Height of an equilateral triangle per unit of side length.
	 */
	private static final float triangleHeightRatio = (float)Math.sqrt(3) / 2;

	// fields for drawing
	private Paint strokePaint, fillPaint;
	private Path levelPath, animPath;
	private int level;
	private long animStartTime;
	private WeakReference<Context> contextRef;
	private int intrinsicHeight;
	private int intrinsicWidth;
	private Rect padding;

	private AnimationState state = AnimationState.NONE;

	private static enum AnimationState
	{
		LEVEL, ANIM, NONE
	}

	public MoguRefreshDrawable(Context context)
	{
		contextRef = new WeakReference<Context>(context);
		strokePaint = new Paint();
		fillPaint = new Paint();
		levelPath = new Path();
		animPath = new Path();

		// applyDimension converts dp to pixels for the current display, and the int cast
		// truncates.
		int paddingTop = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, contextRef.get()
				.getResources().getDisplayMetrics());
		int paddingHori = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3f, contextRef.get()
				.getResources()
				.getDisplayMetrics());
		padding = new Rect(paddingHori, paddingTop, paddingHori, 0);
		initStrokePaint(strokePaint);
		initFillPaint(fillPaint);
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
		if (state == AnimationState.NONE) return;
		if (state == AnimationState.LEVEL)
		{
			drawLevel(canvas);
		}
		else if (state == AnimationState.ANIM)
		{
			drawAnimation(canvas);
			// Both run on every frame: drawAnimation draws only up to 300 ms and drawLoopPhase
			// only from 300 ms, so one takes over from the other at that point.
			drawLoopPhase(canvas);
			invalidateSelf();
		}
	}

	private void drawLevel(Canvas canvas)
	{
		if (level == 0) return; // nothing to draw

		int drawingLeft = padding.left;
		int drawingRight = padding.right;
		int drawingTop = padding.top;
		int totalLength = getIntrinsicWidth() - drawingLeft - drawingRight;

		// The level maps to up to three side lengths of stroke. With totalLength 60 and level
		// 5000, toDrawLength is 90, instanceToDraw is 1 and uncompleteFactor is 0.5, so the top
		// edge is whole and the second edge is half drawn.
		int toDrawLength = (int)(3 * totalLength * ((float)level / 10000));
		int instanceToDraw = toDrawLength / totalLength;
		float uncompleteFactor = (float)(toDrawLength - instanceToDraw * totalLength) / totalLength;

		levelPath.reset();
		for (int i = 0; i < instanceToDraw; i++)
		{
			addTriangleEdge(drawingLeft, drawingTop, i + 1, totalLength, levelPath);
		}

		if (uncompleteFactor > 0)
		{
			// The partial edge follows the same order as addTriangleEdge: across the top, down to
			// the apex, then back up toward the top-left corner. At level 10000 the factor is 0,
			// so no partial edge is added.
			switch (instanceToDraw + 1)
			{
				case 1:
					levelPath.moveTo(drawingLeft, drawingTop);
					levelPath.lineTo(drawingLeft + uncompleteFactor * totalLength, drawingTop);
					break;

				case 2:
					levelPath.moveTo(drawingLeft + totalLength, drawingTop);
					levelPath.lineTo(drawingLeft + totalLength - uncompleteFactor * totalLength / 2, drawingTop
							+ uncompleteFactor * totalLength * triangleHeightRatio);
					break;

				case 3:
					levelPath.moveTo(drawingLeft + totalLength / 2, drawingTop + triangleHeightRatio * totalLength);
					levelPath.lineTo(drawingLeft + (totalLength - uncompleteFactor * totalLength) / 2, drawingTop
							+ (totalLength - uncompleteFactor * totalLength) * triangleHeightRatio);
					break;
			}
		}
		canvas.drawPath(levelPath, strokePaint);
	}

	private void drawAnimation(Canvas canvas)
	{
		final int animSize = 300;
		long deltaTime = System.currentTimeMillis() - animStartTime;
		if (deltaTime > animSize) return;

		int drawingLeft = padding.left;
		int drawingRight = padding.right;
		int drawingTop = padding.top;
		int totalLength = getIntrinsicWidth() - drawingLeft - drawingRight;

		// The factor runs from 0 to 1/3 over the 300 ms; dSize works out to totalLength * factor.
		float factor = (float)deltaTime / animSize * 0.33333334f;
		float dSize = totalLength * (1 - (1 - factor));
		int outlineShrinkX = (int)dSize;
		int outlineShrinkY = (int)(dSize * triangleHeightRatio);

		// The outline shrinks from full length to 2/3. Shifting it by half the shrink keeps it
		// centred horizontally.
		buildTriangle(drawingLeft + outlineShrinkX / 2, drawingTop + outlineShrinkY / 2, totalLength - outlineShrinkX, levelPath);
		canvas.drawPath(levelPath, strokePaint);

		// The fill grows from 1/3 to 2/3 of the length, so both triangles end at the 2/3 size that
		// the loop phase draws.
		float fillSize = totalLength * (1 - (factor + 0.3333333f));
		int fillShrinkX = (int)fillSize;
		int fillShrinkY = (int)(fillSize * triangleHeightRatio);
		buildTriangle(drawingLeft + fillShrinkX / 2, drawingTop + fillShrinkY / 2, totalLength - fillShrinkX,
				animPath);
		canvas.drawPath(animPath, fillPaint);
	}

	private final int drawLoopDuration = 600;

	private void drawLoopPhase(Canvas canvas)
	{
		long loopStartTime = 300;
		long deltaTime = System.currentTimeMillis() - animStartTime;
		if (deltaTime < loopStartTime) return;

		deltaTime -= loopStartTime;
		// Each 600 ms cycle spends its first 300 ms going down and its next 300 ms coming back up.
		deltaTime = deltaTime % drawLoopDuration;

		boolean goingDown = deltaTime < 300;
		deltaTime = deltaTime % 300;

		int drawingLeft = padding.left;
		int drawingRight = padding.right;
		int drawingTop = padding.top;
		int drawingBottom = padding.bottom;
		int totalLength = getIntrinsicWidth() - drawingLeft - drawingRight;
		float starterHeight = 0.33333334f * totalLength;

		int startAtY = drawingTop
				+ (int)(starterHeight * triangleHeightRatio) / 2;
		// Indenting by half of a third of the side centres the 2/3-length triangle horizontally.
		int startAtX = drawingLeft + (int)(starterHeight / 2);
		// Vertical room left once the full-size triangle and the padding are taken out of the
		// intrinsic height.
		int insetHeight = getIntrinsicHeight() - (int)(totalLength * triangleHeightRatio) - drawingTop
				- drawingBottom;
		float factor = (float)deltaTime / 300;
		// vertical travel of the triangle, downwards then back up
		int offsetY;
		if (goingDown)
		{
			offsetY = (int)(factor * insetHeight);
		}
		else
		{
			// This works out to about insetHeight * (1 - factor), so on the way up the offset runs
			// from insetHeight back to 0.
			offsetY = (int)(getIntrinsicHeight() - drawingBottom - drawingTop
					- (totalLength * triangleHeightRatio) - factor * insetHeight);
		}

		float totalHeight = totalLength * triangleHeightRatio;
		// The triangle turns 0 to 180 degrees in each half, plus 180 on the way up, so it makes
		// one full turn per cycle.
		int drawRotation = (int)(180 * factor);
		buildTriangle(startAtX, startAtY + offsetY, (int)(0.6666666f * totalLength), animPath);
		canvas.save();

		// The pivot is the centre of the small triangle's bounds at its current height, since that
		// triangle sits a sixth of the full height below the top and is 2/3 as tall.
		canvas.rotate(drawRotation + (goingDown ? 0 : 180), getIntrinsicWidth() / 2, drawingTop + totalHeight / 2
				+ offsetY);
		canvas.drawPath(animPath, fillPaint);
		canvas.restore();
	}

	private void initStrokePaint(Paint strokePaint)
	{
		strokePaint.reset();
		strokePaint.setAntiAlias(true);
		strokePaint.setColor(color);
		strokePaint.setStyle(Paint.Style.STROKE);
		float strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, contextRef.get()
				.getResources().getDisplayMetrics());
		strokePaint.setStrokeWidth(strokeWidth);
	}

	private void initFillPaint(Paint strokePaint)
	{
		strokePaint.reset();
		strokePaint.setAntiAlias(true);
		strokePaint.setColor(color);
		strokePaint.setStyle(Paint.Style.FILL);
	}

	private void buildTriangle(int left, int top, int length, Path out)
	{
		out.reset();
		addTriangleEdge(left, top, 1, length, out);
		addTriangleEdge(left, top, 2, length, out);
		addTriangleEdge(left, top, 3, length, out);
	}

	private void addTriangleEdge(int left, int top, int edgeIndex, int length, Path out)
	{
		// Edges must be added in the order 1, 2, 3: edge 1 moves to the top-left corner, edges 2
		// and 3 continue from the current point, and edge 3 closes the path. Edge 2 goes to an
		// apex below the midpoint, so the triangle points down.
		switch (edgeIndex)
		{
			case 1:
				out.moveTo(left, top);
				out.lineTo(left + length, top);
				break;

			case 2:
				out.lineTo(left + length / 2, top + length * triangleHeightRatio);
				break;

			case 3:
				out.lineTo(left, top);
				out.close();
				break;
		}
	}

	@Override
	protected boolean onLevelChange(int level)
	{
		// Clamping to the 0 to 10000 range keeps drawLevel within three edges.
		if (level > 10000)
		{
			level = 10000;
		}
		else if (level < 0)
		{
			level = 0;
		}

		this.level = level;
		state = AnimationState.LEVEL;
		invalidateSelf();
		return super.onLevelChange(level);
	}

	public void startAnimation()
	{
		// A repeated start is ignored, so the intro and loop timing are not restarted.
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
	public boolean getPadding(Rect padding)
	{
		// Copies the drawable's padding into the caller's Rect and returns true, meaning it has
		// padding.
		padding.set(this.padding.left, this.padding.top, this.padding.right, this.padding.bottom);
		return true;
	}

	@Override
	public int getIntrinsicWidth()
	{
		if (intrinsicWidth == 0)
		{
			// Computed on first use from 30 dp; 0 marks "not yet computed".
			intrinsicWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30f, contextRef.get()
					.getResources()
					.getDisplayMetrics());
		}
		return intrinsicWidth;
	}

	@Override
	public int getIntrinsicHeight()
	{
		if (intrinsicHeight == 0)
		{
			intrinsicHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80f, contextRef.get()
					.getResources().getDisplayMetrics());
		}
		return intrinsicHeight;
	}
}
