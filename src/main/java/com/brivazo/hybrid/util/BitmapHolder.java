package com.brivazo.hybrid.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class BitmapHolder {

    // one bitmap, kept until takePending() hands it out
    private static Bitmap pendingBitmap;

    /**
     * 把图片存入pending，已有图片时不覆盖
     */
    public static void setPending(Bitmap bmp) {
        if (pendingBitmap == null) {
            pendingBitmap = bmp;
        }
    }

    /**
     * Hands the held bitmap out once as an ARGB_8888 copy, which keeps colour and alpha. The slot is
     * cleared even when copying fails, so a later setPending can store again.
     */
    public static BitmapDrawable takePending() {
        if (pendingBitmap != null) {
            try {
                BitmapDrawable bd = new BitmapDrawable(pendingBitmap.copy(Bitmap.Config.ARGB_8888, false));
                pendingBitmap = null;
                return bd;
            } catch (Exception ex) {
                pendingBitmap = null;
                return null;
            }
        } else {
            return null;
        }
    }
}
