package com.brivazo.xcore.css;

public class StyleUtils {
    /**
     * Integer.MAX_VALUE is what CssStyle stores for a length that is not set.
     */
    public static boolean isUndefined(int value) {
        return value == Integer.MAX_VALUE;
    }
}
