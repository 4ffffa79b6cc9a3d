package com.facebook.imagepipeline.animated.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.widget.ImageView;

import com.daltarix.ImageResult;
import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.gif.GifFrame;
import com.facebook.imagepipeline.image.CloseableAnimatedImage;

/**
 * Stand-in for the early Fresco fork's AnimatedDrawable (see
 * com.facebook.common.references.CloseableReference), with the fork's own entry that shows an
 * animated ImageResult in an ImageView: it draws the frames in turn while started.
 */
public class AnimatedDrawable extends Drawable implements Animatable {

    private final AnimatedImage image;
    private final Bitmap[] rendered;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private int frame;
    private boolean running;

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            frame = (frame + 1) % image.getFrameCount();
            invalidateSelf();
            scheduleNext();
        }
    };

    public AnimatedDrawable(AnimatedImage image) {
        this.image = image;
        this.rendered = new Bitmap[image.getFrameCount()];
    }

    /**
     * Shows the animated image that the result holds (its extra is a reference to a
     * CloseableAnimatedImage) and starts it.
     */
    public static void setInto(ImageView imageView, Context context, ImageResult result) {
        CloseableAnimatedImage animated = (CloseableAnimatedImage) ((CloseableReference<?>) result.getExtra()).get();
        AnimatedDrawable drawable = new AnimatedDrawable(animated.getImage());
        imageView.setImageDrawable(drawable);
        drawable.start();
    }

    private Bitmap frameBitmap(int index) {
        if (rendered[index] == null) {
            GifFrame f = image.getFrame(index);
            Bitmap bitmap = Bitmap.createBitmap(f.getWidth(), f.getHeight(), Bitmap.Config.ARGB_8888);
            f.renderFrame(f.getWidth(), f.getHeight(), bitmap);
            rendered[index] = bitmap;
        }
        return rendered[index];
    }

    private void scheduleNext() {
        if (running && image.getFrameCount() > 1) {
            scheduleSelf(nextFrame, SystemClock.uptimeMillis() + Math.max(image.getFrame(frame).getDurationMs(), 20));
        }
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawBitmap(frameBitmap(frame), null, getBounds(), paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return image.getFrame(0).getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return image.getFrame(0).getHeight();
    }

    @Override
    public void start() {
        if (!running) {
            running = true;
            scheduleNext();
        }
    }

    @Override
    public void stop() {
        running = false;
        unscheduleSelf(nextFrame);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
