/*
 * Converts CSS-style color strings (#RGB, #RRGGBB, #AARRGGBB, rgb(...), rgba(...)) into Android
 * color ints. Any other form, or any parse failure caught inside the try block, yields
 * Color.TRANSPARENT.
 */
package com.brivazo.xcore.util;

import android.graphics.Color;

public class ColorParser {

    public static int parseColor(String colorString) {
        // Spaces are removed first so that "rgb(1, 2, 3)" parses; a null argument throws here,
        // before the try block.
        String tmp = colorString.replace(" ","");
        try {
            if (tmp.startsWith("#")) {
                // The short form doubles each digit, so #f0a becomes #ff00aa.
                if (tmp.length() == 4) {
                    String colorTmp = "#";
                    for (int i = 1; i < tmp.length(); i++) {
                        colorTmp += tmp.substring(i, i + 1) + tmp.substring(i, i + 1);
                    }
                    return Color.parseColor(colorTmp);
                } else if (tmp.length() == 7) {
                    return Color.parseColor(tmp);
                } else if (tmp.length() == 9) {
                    return Color.parseColor(tmp);
                }
            } else if (tmp.startsWith("rgba")) {
                // Strips "rgba(" and the last character. Alpha is a 0–1 float scaled to 0–255 and
                // truncated by the cast, so rgba(255,0,0,0.5) gets alpha 127.
                String temp = tmp.substring(5, tmp.length() - 1);
                String[] rgba = temp.split(",");
                return Color.argb((int) (Float.parseFloat(rgba[3]) * 255),
                        Integer.parseInt(rgba[0]),
                        Integer.parseInt(rgba[1]),
                        Integer.parseInt(rgba[2]));
            } else if (tmp.startsWith("rgb")) {
                String temp = tmp.substring(4, tmp.length() - 1);
                String[] rgba = temp.split(",");
                return Color.rgb(Integer.parseInt(rgba[0]),
                        Integer.parseInt(rgba[1]),
                        Integer.parseInt(rgba[2]));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return Color.TRANSPARENT;
    }
}
