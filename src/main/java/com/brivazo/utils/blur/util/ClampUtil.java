/*
 * Bounds an int to an inclusive range: clamp(15, 0, 10) is 10, clamp(-3, 0, 10) is 0 and clamp(7,
 * 0, 10) is 7.
 */
package com.brivazo.utils.blur.util;

public class ClampUtil {
    public static int clamp(int v, int min, int max) {
        if (v < min) {
            return min;
        }
        if (v > max) {
            return max;
        }
        return v;
    }
}
