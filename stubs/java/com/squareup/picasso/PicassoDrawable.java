package com.squareup.picasso;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.daltarix.ImageResult;

/**
 * Stand-in for the Picasso fork's PicassoDrawable (see Callback): a loaded bitmap that knows where
 * it came from and, with the debug indicators on, marks its corner in that source's colour
 * (memory green, disk blue, network red). The fork shows results through ImageSetter.
 */
public class PicassoDrawable extends BitmapDrawable {

    private final Picasso.LoadedFrom loadedFrom;
    private final boolean debugging;

    PicassoDrawable(Context context, Bitmap bitmap, Picasso.LoadedFrom loadedFrom, boolean debugging) {
        super(context.getResources(), bitmap);
        this.loadedFrom = loadedFrom;
        this.debugging = debugging;
    }

    public Picasso.LoadedFrom getLoadedFrom() {
        return loadedFrom;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (debugging) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(loadedFrom.debugColor);
            Path corner = new Path();
            int x = getBounds().left;
            int y = getBounds().top;
            corner.moveTo(x, y);
            corner.lineTo(x + 16, y);
            corner.lineTo(x, y + 16);
            canvas.drawPath(corner, paint);
        }
    }

    static void setBitmap(ImageView target, Context context, ImageResult result, Picasso.LoadedFrom loadedFrom,
                          boolean noFade, boolean debugging) {
        ImageSetter.setDrawable(target, context, result, loadedFrom, noFade, debugging);
    }

    static void setPlaceholder(ImageView target, Drawable placeholder) {
        target.setImageDrawable(placeholder);
        if (placeholder instanceof AnimationDrawable) {
            ((AnimationDrawable) placeholder).start();
        }
    }
}
