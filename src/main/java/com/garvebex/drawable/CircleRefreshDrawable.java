/*
 * Draws the circular pull indicator in one of three modes picked by a private state. A level
 * change switches to level mode, where a grey ring fades out while a colored arc and a rotating
 * icon fade in and then grow slightly. startAnim switches to a timed mode that shrinks the grown
 * ring back to normal size and keeps invalidating itself. stopAnim switches to drawing nothing.
 * All geometry is fixed in pixels around the point (45, 77), inside a 90 by 160 intrinsic box.
 */
package com.garvebex.drawable;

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

import com.garvebex.R2;

import java.lang.ref.WeakReference;

public class CircleRefreshDrawable extends Drawable implements Drawable.Callback {

    private int level;
    private int width;
    private int height;
    private Paint arcPaint;
    private Paint grayPaint;
    private Paint bitmapPaint;
    private long animStartTime;
    private RectF arcBounds;
    private int arcColor;
    private int grayColor;
    private int strokeWidth;
    private float scale;   // 1.1f
    private float centerX; // x坐标 45f
    private float centerY; // y坐标 77f
    private float iconX;   // icon的坐标
    private float iconY;
    private Bitmap bitmap;
    private AnimationState state;
    private WeakReference<Context> contextRef;

    public CircleRefreshDrawable(Context context) {
        this.arcColor = Color.argb(0xff, 0xff, 0x0, 0x77);
        this.grayColor = Color.argb(0xff, 0x99, 0x99, 0x99);
        // A 60 by 60 square centered on (centerX, centerY), so the ring and the icon rotation
        // share one center.
        this.arcBounds = new RectF(15, 47, 75, 107);
        this.strokeWidth = 4;
        this.scale = 1.1f;
        this.centerX = 45f;
        this.centerY = 77f;
        this.iconX = 30f;
        this.iconY = 62f;
        this.state = AnimationState.NONE;
        this.contextRef = new WeakReference<>(context);
        // contextRef.get() is read at once while the passed context is still strongly held, so it
        // is not null here.
        this.bitmap = BitmapFactory.decodeResource(contextRef.get().getResources(), R2.Drawable2.loading_icon);
        this.arcPaint = new Paint();
        this.grayPaint = new Paint();
        this.bitmapPaint = new Paint();
        setupArcPaint(arcPaint);
        setupGrayPaint(grayPaint);
        setupBitmapPaint(bitmapPaint);
    }

    /**
     * The three Callback methods forward requests from a child drawable to this drawable's own
     * callback, naming this drawable as the source.
     */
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
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        // Nothing is drawn until the first level change, and nothing again after stopAnim.
        if (state == AnimationState.NONE) {
            return;
        }
        if (state == AnimationState.LEVEL) {
            drawLevel(canvas);
        } else if (state == AnimationState.ANIM) {
            drawAnim(canvas);
            // Invalidating from draw schedules the next frame. The settle animation therefore
            // keeps redrawing, even after it has finished, until the state leaves ANIM.
            invalidateSelf();
        }
    }

    private void drawLevel(Canvas canvas) {
        if (level == 0) {
            return;
        }
        int saveCount = canvas.save();
        // Progress runs from 0 to 1 while the ring fills, then from 1 to scale (1.1) while it
        // grows; higher levels draw as 1.1.
        float progress = level / 10000.0f;
        if (progress <= 1) {
            // Example: level 5000 gives progress 0.5, so the grey ring and the icon both get alpha
            // 127. The colored arc sweeps 180 degrees counterclockwise from the bottom (90
            // degrees), and the icon is rotated by the same -180 degrees.
            grayPaint.setAlpha((int) (0xff * (1 - progress)));
            canvas.drawArc(arcBounds, 90, 360, false, grayPaint);
            canvas.drawArc(arcBounds, 90, -1 * progress * 360, false, arcPaint);
            bitmapPaint.setAlpha((int) (0xff * progress));
            canvas.rotate(-1 * progress * 360, centerX, centerY);
            canvas.drawBitmap(bitmap, iconX, iconY, bitmapPaint);
        } else if (progress > 1 && progress <= scale) {
            // The pivot is (iconX, iconY), the icon's top-left corner rather than the ring center,
            // so growth shifts the drawing down and right; level 10500 scales by 1.05.
            canvas.scale(progress, progress, iconX, iconY);
            bitmapPaint.setAlpha(0xff);
            canvas.drawArc(arcBounds, 90, 360, false, arcPaint);
            canvas.drawBitmap(bitmap, iconX, iconY, bitmapPaint);
        } else if (progress > scale) {
            canvas.scale(scale, scale, iconX, iconY);
            bitmapPaint.setAlpha(0xff);
            canvas.drawArc(arcBounds, 90, 360, false, arcPaint);
            canvas.drawBitmap(bitmap, iconX, iconY, bitmapPaint);
        }
        // Restoring to the saved count undoes the rotate or scale, so later drawing on the canvas
        // is unaffected.
        canvas.restoreToCount(saveCount);
    }

    /**
     * End of drop animation
     *
     * @param canvas
     */
    private void drawAnim(Canvas canvas) {
        int saveCount = canvas.save();
        // elapsed is a float, so elapsed / 300 below is not integer division.
        float elapsed = System.currentTimeMillis() - animStartTime;
        // After 300 ms the ring and icon are drawn fully opaque at normal size.
        if (elapsed > 300) {
            canvas.drawArc(arcBounds, 90, 360, false, arcPaint);
            bitmapPaint.setAlpha(0xff);
            canvas.drawBitmap(bitmap, iconX, iconY, bitmapPaint);
            canvas.restoreToCount(saveCount);
            return;
        }
        // Shrinks linearly from scale to 1 over 300 ms: at 150 ms the factor is 1.1 - 0.1 * 0.5 =
        // 1.05.
        float scaleValue = scale - (scale - 1) * (elapsed / 300);
        canvas.scale(scaleValue, scaleValue, iconX, iconY);
        canvas.drawArc(arcBounds, 90, 360, false, arcPaint);
        bitmapPaint.setAlpha(0xff);
        canvas.drawBitmap(bitmap, iconX, iconY, bitmapPaint);
        canvas.restoreToCount(saveCount);
    }

    private void setupArcPaint(Paint paint) {
        paint.reset();
        paint.setAntiAlias(true);
        paint.setColor(arcColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
    }

    private void setupGrayPaint(Paint paint) {
        paint.reset();
        paint.setAntiAlias(true);
        paint.setColor(grayColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
    }

    private void setupBitmapPaint(Paint paint) {
        paint.reset();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
    }

    @Override
    public int getIntrinsicWidth() {
        // Intrinsic sizes are plain pixel counts, 90 wide and 160 high, not scaled by display
        // density, matching the pixel coordinates used in drawing.
        if (width == 0) {
            width = 90;
        }
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        if (height == 0) {
            height = 160;
        }
        return height;
    }

    /**
     * Alpha and color filters have no effect; the paints keep their own colors and alpha values.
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

    public void startAnim() {
        // Repeated calls while animating keep the original start time, so the shrink is not
        // restarted.
        if(state == AnimationState.ANIM){
            return;
        }
        animStartTime = System.currentTimeMillis();
        state = AnimationState.ANIM;
        invalidateSelf();
    }

    public void stopAnim() {
        if(state == AnimationState.NONE){
            return;
        }
        // Setting NONE makes draw return early, which also ends the self-invalidation loop of the
        // ANIM state.
        animStartTime = -1;
        state = AnimationState.NONE;
        invalidateSelf();
    }

    @Override
    protected boolean onLevelChange(int level) {
        // Only negative levels are clamped, and levels above 11000 draw the same as 11000. Any
        // level change leaves ANIM or NONE and returns to level drawing. Drawable.setLevel calls
        // this only when the level actually differs, so repeating the last level leaves the state
        // alone.
        if (level < 0) {
            level = 0;
        }
        this.level = level;
        state = AnimationState.LEVEL;
        invalidateSelf();
        return super.onLevelChange(level);
    }

    private enum AnimationState {
        LEVEL, ANIM, NONE
    }
}
