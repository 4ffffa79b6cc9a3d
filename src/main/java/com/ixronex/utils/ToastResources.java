/*
 * Holds fixed integer ids for a toast background drawable and a style attribute, plus the
 * attribute arrays used to read that style.
 */
package com.ixronex.utils;

public final class ToastResources {
    public static final class Drawable2 {
        public static final int toast_bg = 2131165648;
    }
    public static final class Attr {
        public static final int mgjToastStyle = 2130903301;
    }

    public static final class Styleable {
        public static final int MGJToastStyle_android_background = 3;
        public static final int MGJToastStyle_android_icon = 0;
        public static final int MGJToastStyle_android_textColor = 2;
        public static final int MGJToastStyle_android_textSize = 1;

        /**
         * The index constants above give each attribute's position in this array (icon 0, textSize
         * 1, textColor 2, background 3), so they must stay in step with this order.
         */
        public static final int[] MGJToastStyle = new int[]{
                android.R.attr.icon, android.R.attr.textSize,
                android.R.attr.textColor, android.R.attr.background
        };

        /**
         * Holds the single theme attribute; its index is MGJToastTheme_mgjToastStyle below.
         */
        public static final int[] MGJToastTheme = new int[]{
                Attr.mgjToastStyle
        };

        public static final int MGJToastTheme_mgjToastStyle = 0;
    }
}
