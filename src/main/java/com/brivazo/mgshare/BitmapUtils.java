/*
 * Bitmap helpers for sharing: putting a bitmap on a solid background, encoding it as JPEG bytes,
 * and shrinking it by repeated halving. The methods are independent static calls. The only state
 * they share is the fixed size limits used by the scaler.
 */
package com.brivazo.mgshare;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {
    public static Bitmap fillBackground(Bitmap src, int backgroundColor) {
        Bitmap.Config config = src.getConfig();
        // Falls back to ARGB_8888 when the source reports no config, because createBitmap needs
        // one.
        if (config == null) {
            config = Bitmap.Config.ARGB_8888;
        }
        
        Bitmap result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), config);
        // The new bitmap is filled first and the source is drawn on top, so transparent source
        // pixels show the background color.
        result.eraseColor(backgroundColor);
        Canvas canvas = new Canvas(result);
        
        canvas.drawBitmap(src, 0, 0, null);
        
        return result;
    }
    
    public static byte[] compressToJpegBytes(Bitmap bmp, boolean recycleSrcBitmap) {
        // Stays null when the bitmap is null or already recycled.
        byte[] result = null;
        if (bmp != null && !bmp.isRecycled()) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Quality 80 out of 100.
            bmp.compress(Bitmap.CompressFormat.JPEG, 80, baos);
            // Recycling before toByteArray is fine because the encoded bytes are already in the
            // stream.
            if (recycleSrcBitmap) {
                bmp.recycle();
            }
            result = baos.toByteArray();
            try {
                baos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
    
    private static int maxWidth = 100;
    private static int maxHeight = 200;
    // halves both sides while the bitmap is wider than maxWidth and taller than maxHeight
    public static Bitmap scaleDownBitmap(Bitmap origin) {
        if (origin == null) return null;
        
        Bitmap result = null;
        
        float w = origin.getWidth();
        float h = origin.getHeight();
        
        // For example, 800x600 becomes 400x300 and then 200x150, and the loop stops because 150 is
        // not above 200. The loop ends once either side is within its limit, so 1000x150 is never
        // halved.
        while (w > maxWidth && h > maxHeight) {
            w *= 0.5;
            h *= 0.5;
        }
        
        // A source with a zero side gives null.
        if (w > 0 && h > 0) {
            result = Bitmap.createScaledBitmap(origin, (int) w, (int) h, false);
        }
        
        return result;
    }
    
    
    private static int thumbnailSize = 200;
}
