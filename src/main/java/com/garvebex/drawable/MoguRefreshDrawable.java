/*
 * Draws a downward-pointing equilateral triangle indicator with the same three-mode state as the
 * circle drawable, but sized in dp. In level mode the triangle path is built side by side as the
 * level rises from 0 to 10000 and drawn with the fill paint. In the timed mode, the first 300 ms
 * morph a shrinking filled triangle and a growing outlined one. After that, a smaller outlined
 * triangle slides down and back while spinning, repeating every 600 ms and invalidating itself
 * each frame. The state field starts null, so draw matches no branch and paints nothing until the
 * first level change.
 */
package com.garvebex.drawable;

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

public class MoguRefreshDrawable extends Drawable implements Drawable.Callback {

    /**
     * Height of an equilateral triangle per unit of side length (about 0.866), used for every apex
     * position and vertical offset.
     */
    private static final float HEIGHT_RATIO = (float) Math.sqrt(3f) / 2;

    private int level;
    private int cachedWidth;
    private int cachedHeight;
    /**
     * Holds insets, not a rectangle; getPadding reports them and every drawing method offsets by
     * them.
     */
    private Rect bounds;
    /**
     * Both paths are reused on every frame and reset before each rebuild.
     */
    private Path mainPath;
    private Path secondPath;
    private Paint fillPaint;
    private Paint strokePaint;
    private WeakReference<Context> contextRef;
    private long animStartTime;
    private AnimationState state;

    public MoguRefreshDrawable(Context context) {
        contextRef = new WeakReference<>(context);
        mainPath = new Path();
        secondPath = new Path();
        // Insets of 3 dp on each side, 20 dp at the top and none at the bottom.
        int side = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, context.getResources().getDisplayMetrics());
        int top = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources().getDisplayMetrics());
        bounds = new Rect(side, top, side, 0);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(Color.argb(255, 251, 48, 115));
        fillPaint.setStyle(Paint.Style.FILL);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(Color.argb(255, 251, 48, 115));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics()));
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        final Callback callback = getCallback();
        if (callback != null) {
            callback.invalidateDrawable(this);
        }
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        final Callback callback = getCallback();
        if (callback != null) {
            callback.scheduleDrawable(this, what, when);
        }
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        final Callback callback = getCallback();
        if (callback != null) {
            callback.unscheduleDrawable(this, what);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (state == AnimationState.NONE) {
            return;
        }
        if (state == AnimationState.LEVEL) {
            drawLevel(canvas);
        } else if (state == AnimationState.ANIM) {
            drawAnimSegments(canvas);
            drawSpinner(canvas);
            invalidateSelf();
        }
    }

    private void drawLevel(Canvas canvas) {
        if (level == 0) {
            return;
        }
        final int left = bounds.left;
        final int right = bounds.right;
        final int top = bounds.top;
        // With width 30 dp and 3 dp side insets, side is 24 px at density 1. The top edge runs
        // along y = top, and the apex sits side * HEIGHT_RATIO below it.
        final int side = getIntrinsicWidth() - left - right;
        // Maps levels 0–10000 onto a perimeter of three sides. With side 70 and level 5000 this
        // gives 105 px, so fullSides = 1 and partial = 0.5.
        final int level = (int) (1f * side * 3 * (this.level / 10000f));

        final int fullSides = level / side;
        final float partial = (level - fullSides * side) / (float) side;

        mainPath.reset();
        for (int i = 0; i < fullSides; i++) {
            addTriangleSide(left, top, i + 1, side, mainPath);
        }
        if (partial > 0) {
            // Draws the partial side: the top edge left to right, then from the top-right corner
            // down toward the apex, then from the apex up to the top-left corner. Level is capped
            // at 10000, so fullSides = 3 only when partial is 0.
            switch (1 + fullSides) {
                case 1:
                    mainPath.moveTo(left, top);
                    mainPath.lineTo(left + partial * side, top);
                    break;
                case 2:
                    mainPath.moveTo(left + side, top);
                    // Example: partial 0.5 goes from the top-right corner halfway to the apex,
                    // ending at (left + 0.75 * side, top + 0.5 * side * HEIGHT_RATIO).
                    mainPath.lineTo(left + side - partial * side / 2, top + partial * side * HEIGHT_RATIO);
                    break;
                case 3:
                    mainPath.moveTo(left + side / 2, top + side * HEIGHT_RATIO);
                    // At partial 0 this end point is the apex, and at partial 1 it is the top-left
                    // corner (left, top).
                    mainPath.lineTo(left + (side - partial * side) / 2, top + (side - partial * side) * HEIGHT_RATIO);
                    break;
            }
        }
        canvas.drawPath(mainPath, fillPaint);
    }

    private void drawAnimSegments(Canvas canvas) {
        // elapsed is a float, so elapsed / 300 is fractional.
        final float elapsed = System.currentTimeMillis() - animStartTime;
        // After 300 ms this phase draws nothing and drawSpinner takes over; at exactly 300 ms both
        // draw.
        if (elapsed > 300) {
            return;
        }
        final int left = bounds.left;
        final int right = bounds.right;
        final int top = bounds.top;
        final int width = getIntrinsicWidth() - left - right;

        // scale rises from 0 to one third over 300 ms and sets how much width each of the two
        // triangles loses.
        float scale = (elapsed / 300) * (0.33333334f);
        // 1f - (1f - scale) equals scale, so the filled triangle shrinks from full width to two
        // thirds. Half the removed width goes to each side and half the removed height to the top,
        // keeping it centered.
        float effectWidth = width * (1f - (1f - scale));
        int offsetLeft = (int) effectWidth / 2;
        int offsetTop = (int) (HEIGHT_RATIO * effectWidth) / 2;
        // Example with width 24 at 150 ms: scale is 1/6 and effectWidth is 4, giving offsets 2 and
        // 1, so the filled triangle is 20 wide.
        int triangleWidth = width - (int) effectWidth;
        buildTriangle(left + offsetLeft, top + offsetTop, triangleWidth, mainPath);
        canvas.drawPath(mainPath, fillPaint);

        // The outline loses 2/3 - scale of the width, growing from one third at 0 ms to full width
        // at 300 ms. At 150 ms effectWidth is 12, giving a 12-wide triangle offset by 6 and 5.
        effectWidth = width * (1f - (scale + 0.3333333f));
        offsetLeft = (int) effectWidth / 2;
        offsetTop = (int) (HEIGHT_RATIO * effectWidth) / 2;
        triangleWidth = width - (int) effectWidth;
        buildTriangle(left + offsetLeft, top + offsetTop, triangleWidth, secondPath);
        canvas.drawPath(secondPath, strokePaint);
    }

    private void drawSpinner(Canvas canvas) {
        final long elapsed = System.currentTimeMillis() - animStartTime;
        if (elapsed < 300) {
            return;
        }
        // Time after the morph is split into 600 ms cycles of two 300 ms halves, and decrease is
        // true in the first half.
        final long spinTime = elapsed - 300;
        final long cycleTime = spinTime % 600;
        boolean decrease = false;
        if (cycleTime < 300) {
            decrease = true;
        }
        final long halfCycleTime = cycleTime % 300;

        int left = bounds.left;
        int right = bounds.right;
        int top = bounds.top;
        int bottom = bounds.bottom;
        float side = getIntrinsicWidth() - left - right;
        float effectWidth = side * (0.33333334f);
        int offsetTop = (int) (HEIGHT_RATIO * effectWidth) / 2;
        int offsetLeft = (int) (effectWidth / 2);
        // How far the spinner can travel below its start; at density 1 this is 80 - 20 - 20 - 0 =
        // 40 px.
        int visibleHeight = getIntrinsicHeight() - (int) (HEIGHT_RATIO * side) - top - bottom;
        float between = (float) halfCycleTime / 300;
        int height;
        // In the first half, height goes from 0 to visibleHeight; in the second it runs back from
        // about visibleHeight to 0, so the triangle slides down and returns.
        if (decrease) {
            height = (int) (visibleHeight * between);
        } else {
            height = (int) (getIntrinsicHeight() - bottom - top - HEIGHT_RATIO * side - visibleHeight * between);
        }
        // Rotation goes from 0 to 180 degrees in the first half and from 180 to 360 in the second,
        // one full turn per cycle. Example: 450 ms into the spin gives cycleTime 450, between 0.5,
        // height at half of visibleHeight and 270 degrees.
        int degree = (int) (between * 180);
        // The spinner is two thirds of the side wide and is offset by side / 6, which keeps it
        // horizontally centered.
        buildTriangle(left + offsetLeft, top + offsetTop + height, (int) (0.6666666f * side), secondPath);
        float px = getIntrinsicWidth() / 2;
        float py = top + (HEIGHT_RATIO * side) / 2;
        canvas.save();
        // The pivot is the middle of the spinner's bounding box and moves down by height along
        // with it, so the triangle turns about its own center.
        canvas.rotate(degree + (decrease ? 0 : 180), px, py + height);
        canvas.drawPath(secondPath, strokePaint);
        canvas.restore();
    }

    private void buildTriangle(int offsetX, int offsetY, int width, Path path) {
        path.reset();
        addTriangleSide(offsetX, offsetY, 1, width, path);
        addTriangleSide(offsetX, offsetY, 2, width, path);
        addTriangleSide(offsetX, offsetY, 3, width, path);
    }

    /**
     * Index 1 starts a new subpath along the top edge, 2 draws down to the apex, and 3 returns to
     * the start and closes the path. Sides 2 and 3 rely on the current point being where the
     * previous side ended.
     */
    private void addTriangleSide(int offsetX, int offsetY, int index, int width, Path path) {
        switch (index) {
            case 1:
                path.moveTo(offsetX, offsetY);
                path.lineTo(offsetX + width, offsetY);
                break;
            case 2:
                path.lineTo(offsetX + width / 2, offsetY + width * HEIGHT_RATIO);
                break;
            case 3:
                path.lineTo(offsetX, offsetY);
                path.close();
                break;
        }
    }

    @Override
    protected boolean onLevelChange(int level) {
        // Levels are clamped to 0..10000 so drawLevel never computes more than three sides; any
        // change returns the state to LEVEL.
        if (level > 10000) {
            level = 10000;
        } else if (level < 0) {
            level = 0;
        }
        this.level = level;
        state = AnimationState.LEVEL;
        invalidateSelf();
        return super.onLevelChange(level);
    }

    @Override
    public boolean getPadding(Rect padding) {
        // Reports the insets as padding and returns true to tell the host that padding applies.
        padding.set(bounds.left, bounds.top, bounds.right, bounds.bottom);
        return true;
    }

    @Override
    public int getIntrinsicWidth() {
        // Sizes are 30 dp wide and 80 dp high. They are converted on the first call, using the
        // context held by contextRef, and cached after that.
        if (cachedWidth == 0) {
            cachedWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, contextRef.get().getResources().getDisplayMetrics());
        }
        return cachedWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        if (cachedHeight == 0) {
            cachedHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, contextRef.get().getResources().getDisplayMetrics());
        }
        return cachedHeight;
    }

    /**
     * Alpha and color filters have no effect; both paints keep their fixed color.
     */
    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    private enum AnimationState {
        LEVEL, ANIM, NONE
    }
}
