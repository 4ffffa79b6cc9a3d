/*
 * Process-wide static settings: two flags and a size limit, plus two String-to-String HashMaps.
 * The getters return the field maps themselves, so every caller reads and changes the same
 * instances.
 */
package com.ixronex.image;

import java.util.HashMap;

public class ImageConfig {
    public static boolean asyncEnabled;
    public static boolean loggingEnabled;
    public static int maxCacheSize;

    private static HashMap<String, String> urlMap = new HashMap<String, String>();
    private static HashMap<String, String> resultMap = new HashMap<String, String>();

    public static HashMap<String, String> getResultMap() {
        return resultMap;
    }

    public static HashMap<String, String> getUrlMap() {
        return urlMap;
    }
}
