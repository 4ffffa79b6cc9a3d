/*
 * Parses a space-separated background-position of up to two tokens into edge flags and pixel
 * offsets used to place a background tile. An empty value means top-left, and Integer.MAX_VALUE
 * marks an offset as unset.
 */
package com.brivazo.xcore.ui.nodeimpl.util;

import android.text.TextUtils;

import com.brivazo.xcore.css.CssStyle;

public class BackgroundPosition {
    public boolean mLeft;
    public boolean mTop;
    public boolean mRight;
    public boolean mBottom;

    public int mXOffset = Integer.MAX_VALUE;
    public int mYOffset = Integer.MAX_VALUE;

    private String mPosition;

    public BackgroundPosition(String str) {
        mPosition = str;
        if (TextUtils.isEmpty(str)) {
            mLeft = true;
            mTop = true;
            return;
        }

        // A numeric token fills the offset for its slot, scaled by CssStyle.density, while a
        // keyword sets its flag in either slot; with density 2, 10px bottom gives mXOffset 20 and
        // mBottom. Unknown words such as center set nothing.
        String[] s = str.split(" +");
        if (s.length > 0) {
            Integer size = NumberParser.parseInt(s[0]);
            if (size != null) {
                mXOffset = (int) (size * CssStyle.density);
            } else {
                setDirection(s[0]);
            }
        }
        if (s.length > 1) {
            Integer size = NumberParser.parseInt(s[1]);
            if (size != null) {
                mYOffset = (int) (size * CssStyle.density);
            } else {
                setDirection(s[1]);
            }
        }
    }

    private void setDirection(String str) {
        if ("left".equals(str)) {
            mLeft = true;
        } else if ("top".equals(str)) {
            mTop = true;
        } else if ("right".equals(str)) {
            mRight = true;
        } else if ("bottom".equals(str)) {
            mBottom = true;
        }
    }
}
