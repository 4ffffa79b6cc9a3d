package com.brivazo.utils.blur;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.brivazo.utils.blur.util.BitmapUtil;
import com.brivazo.utils.blur.util.ClampUtil;

/**
 * Blurred pictures of views (a frosted background behind pop-ups): the view is drawn, scaled down,
 * blurred by the ImageBlur library (BitmapUtil.replaceBitmap) and scaled back to the asked size.
 */
public class BlurUtils {

    /**
     * A blurred bitmap of the width x height area of the view at (x, y); scale shrinks the picture
     * before the blur (4: a quarter of each side), which widens it. Null for an empty area.
     */
    public static Bitmap blurView(View view, int width, int height, int x, int y, float scale, int radius) {
        if (view == null || width <= 0 || height <= 0) {
            return null;
        }
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.translate(-x, -y);
        view.draw(canvas);

        Bitmap small = BitmapUtil.scaleBitmap(picture, Math.max(scale, 1));
        if (!small.isMutable()) {
            small = small.copy(Bitmap.Config.ARGB_8888, true);
        }
        int w = small.getWidth();
        int h = small.getHeight();
        int[] pixels = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        BitmapUtil.replaceBitmap(small, pixels, w, h, Runtime.getRuntime().availableProcessors(),
                ClampUtil.clamp(radius, 1, 100));
        return w == width && h == height ? small : Bitmap.createScaledBitmap(small, width, height, true);
    }
}
