package com.facebook.imageutils;

import android.graphics.BitmapFactory;
import android.util.Pair;

import java.io.InputStream;

/**
 * Stand-in for Fresco's imageutils.BitmapUtil (see CloseableReference): the size of an encoded
 * image, read by the platform decoder without decoding its pixels.
 */
public final class BitmapUtil {

    private BitmapUtil() {
    }

    public static Pair<Integer, Integer> decodeDimensions(InputStream in) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(in, null, options);
        return options.outWidth == -1 || options.outHeight == -1
                ? null : new Pair<Integer, Integer>(options.outWidth, options.outHeight);
    }
}
