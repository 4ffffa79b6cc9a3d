/*
 * Converts px to and from dp scaled by CssStyle.density, and px to and from rpx, with 750 rpx
 * spanning CssStyle.unitScaleX px.
 */
package com.brivazo.xcore.util;

import com.brivazo.xcore.css.CssStyle;

public class DimenConverter {
    public static int pxToDp(double pxValue) {
        final float scale = CssStyle.density;
        // Adding 0.5 before the int cast rounds positive values half up: density 2 and 15 px gives
        // 7.5 + 0.5 = 8.
        return (int) (pxValue / scale + 0.5);
    }

    public static int dpToPx(double dpValue) {
        final float scale = CssStyle.density;
        return (int) (dpValue * scale + 0.5);
    }

    public static int pxToRpx(double pxValue) {
        return (int) (pxValue * 750.0 / CssStyle.unitScaleX);
    }

    public static int rpxToPx(double rpxValue) {
        return (int) (rpxValue * CssStyle.unitScaleX / 750.0);
    }

}
