/*
 * Parses a background-size of up to two tokens into a pixel width and height scaled by
 * CssStyle.density, with Integer.MAX_VALUE meaning unset.
 */
package com.brivazo.xcore.ui.nodeimpl.util;

import android.text.TextUtils;

import com.brivazo.xcore.css.CssStyle;

public class BackgroundSize {
    public String size;
    public int mWidth = Integer.MAX_VALUE;
    public int mHeight = Integer.MAX_VALUE;

    public BackgroundSize(String str) {
        size = str;
        if (TextUtils.isEmpty(str)) {
            return;
        }

        String[] s = str.split(" +");
        if (s.length > 0) {
            Integer size = NumberParser.parseInt(s[0]);
            // Only positive whole numbers count; zero, negatives, decimals and words such as auto
            // leave the axis unset, so the drawing code takes it from the other axis.
            if (size != null && size > 0) {
                mWidth = (int) (size * CssStyle.density);
            }
        }
        if (s.length > 1) {
            Integer size = NumberParser.parseInt(s[1]);
            if (size != null && size > 0) {
                mHeight = (int) (size * CssStyle.density);
            }
        }
    }
}
