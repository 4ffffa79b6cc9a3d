/*
 * Allocates a bitmap of the requested size from the image pipeline's platform bitmap factory. If
 * the factory throws an Exception, it falls back to Bitmap.createBitmap. If no allocation
 * succeeds, it returns a 10×10 ARGB_4444 bitmap.
 */
package com.squareup.picasso;

import android.graphics.Bitmap;

import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.core.ImagePipelineFactory;

public class PooledBitmaps {

    public static Bitmap createPooledBitmap(int width, int height, Bitmap.Config config) {
        CloseableReference<Bitmap> tmpBitmapReference = null;
        try {
            tmpBitmapReference = ImagePipelineFactory.getInstance().getPlatformBitmapFactory().createBitmap(width, height, config);
            if (tmpBitmapReference != null && tmpBitmapReference.get() != null) {
                Bitmap bitmap = tmpBitmapReference.get();
                tmpBitmapReference = null;
                return bitmap;
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            try {
                return Bitmap.createBitmap(width, height, config);
            } catch (OutOfMemoryError e1) {
                e1.printStackTrace();
            }
        }finally {
            // Runs on every path; a returned bitmap's reference was cleared above, so it stays open.
            CloseableReference.closeSafely(tmpBitmapReference);
        }
        return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_4444);
    }
}
