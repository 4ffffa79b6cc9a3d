/*
 * Rewrites image URLs so they request a resized, quality-reduced variant suited to the device.
 * resolve reads optional suffix settings (explicit code, ratio, mode, width) and picks one of the
 * build helpers. Each helper computes a size segment and hands it to buildUrl, which appends size
 * and quality segments to .jpg or .png URLs and caches the result. Device data (screen size,
 * density, SDK level and a network-dependent quality) is read once, when the singleton is created,
 * so later screen or network changes are not reflected.
 */
package com.brivazo.xcore.util;

import android.os.Build;
import android.text.TextUtils;
import android.util.LruCache;

import com.ixronex.utils.MGInfo;
import com.ixronex.utils.ScreenUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

public class ImageUrlProcessor {

    private static String ratioJson = "";
    private static int[] widths = {};
    /**
     * Maps a table width to a ratio to a size segment; it is parsed once at class load and read by
     * buildByRatioScaled.
     */
    private static Map<String, Map<String, String>> ratioTable = new Gson().fromJson(ratioJson,
            new TypeToken<HashMap<String, Map<String, String>>>(){}.getType());

    /**
     * This quality is written into the URL; loadScreenInfo lowers it to 50 for some network types.
     */
    private int quality = 70;
    private boolean pngAllowed = true;
    private float screenHeight = 0;
    private float screenWidth = 0;
    private float density = 1;
    private float pixelWidth = 0;
    private boolean sdkAbove17 = true;

    private static ImageUrlProcessor instance;

    /**
     * A process-wide LRU of rewritten URLs, keyed by the original URL and the size segment and
     * holding at most 300 entries.
     */
    private static class UrlCache{
        private static LruCache<CacheKey, String> cache = new LruCache<CacheKey, String>(300);
        public static void store(String url, String suffix, String value) {
            cache.put(new CacheKey(url, suffix), value);
        }
        public static String lookup(String url, String suffix) {
            return cache.get(new CacheKey(url, suffix));
        }
    }

    private static class CacheKey {
        String url;
        String ratio;
        public CacheKey(String url, String ratio) {
            this.url = url;
            this.ratio = ratio;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof CacheKey) {
                CacheKey other = (CacheKey) obj;
                if (other.ratio.equals(this.ratio) || other.url.equals(this.url)) {
                    return true;
                }
            }
            return super.equals(obj);
        }

        @Override
        public int hashCode() {
            return (url == null ? 0 : url.hashCode()) + ratio.hashCode();
        }
    }

    private ImageUrlProcessor() {
        loadScreenInfo();
    }

    private void loadScreenInfo() {
        screenHeight = ScreenUtils.getInstance().getScreenHeight();
        screenWidth = ScreenUtils.getInstance().getScreenWidth();
        density = ScreenUtils.getInstance().getDensity();
        // Screen width times density, e.g. 360 × 3 = 1080.
        pixelWidth = screenWidth * density;
        // True from API 18 upward; resolve uses it as the default for jpegSupported.
        sdkAbove17 = android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1;
        int nw = MGInfo.getNetworkType();
        // Any network type other than 4 or 5 lowers the quality from 70 to 50.
        if (nw != 4 && nw != 5) {
            quality = 50;
        }
    }

    /**
     * Created lazily under the class lock, so the first caller triggers the screen and network
     * reads.
     */
    public static synchronized ImageUrlProcessor getInstance() {
        if (instance == null) {
            instance = new ImageUrlProcessor();
        }
        return instance;
    }

    private String buildByScreenWidth(String url, boolean jpegSupported) {
        String suffix = "";
        if (pixelWidth <= 375) {
            suffix = "";
        } else if (375 < pixelWidth && pixelWidth <= 750) {
            suffix = "";
        } else if(750 < pixelWidth) {
            suffix = "";
        }
        return buildUrl(url, suffix,  jpegSupported);
    }

    private String buildBySize(String url, int width, boolean jpegSupported) {
        return buildBySizeScaled(url, width, jpegSupported, false);
    }

    private String buildBySizeScaled(String url, int width, boolean jpegSupported, boolean scale) {
        // With scale set, the width is first multiplied by density. Results outside 1..1949 give
        // an empty segment, so 200 at density 2 gives "400", while 1000 at density 2 gives 2000
        // and no segment.
        int scaledW = scale ?  (int)(width * density) : width;
        String r = scaledW > 0 && scaledW < 1950 ? scaledW + "" : "";
        return buildUrl(url, r,  jpegSupported);
    }

    private String buildByRatio(String url, float width, String imageRatio, boolean jpegSupported) {
        return buildByRatioScaled(url, width, imageRatio, jpegSupported, false);
    }

    private String buildByRatioScaled(String url, float width, String imageRatio, boolean jpegSupported,
                                      boolean scale) {
        String w = "";
        String code = "";
        // Any ratio other than the four listed is looked up under the key "999".
        switch (imageRatio) {
            case "1:1":
            case "7:9":
            case "3:4":
            case "2:3":
                break;
            default:
                code = "";
                imageRatio = "999";
        }
        float scaledW = scale ?  width * density : width;
        // Negative widths and widths over 640 are clamped to 640, so 800 becomes 640.
        if (scaledW < 0 || scaledW > 640) {
            scaledW = 640;
        }
        for (int tableWidth : widths) {
            // The first table width at least as large as the scaled width supplies the segment; an
            // entry of 640 also stops the search, so the order of widths matters.
            if (scaledW <= tableWidth || tableWidth == 640) {
                w = ratioTable.get(String.valueOf(tableWidth)).get(imageRatio) + code;
                break;
            }
        }
        return buildUrl(url, w,  jpegSupported);
    }

    private String buildForDensity(String url, boolean jpegSupported) {
        // Below density 2 no size segment is requested; otherwise the screen-width rule decides.
        if (density < 2) {
            return buildUrl(url, "",  jpegSupported);
        } else {
            return buildByScreenWidth(url,  jpegSupported);
        }
    }

    /**
     * A cached rewrite is returned first. Otherwise only URLs containing exactly one of .jpg or
     * .png are rewritten; with segment "300" and quality 70, the added text is "_300.70.".
     */
    private String buildUrl(String url, String w, boolean jpegSupported) {
        String ret = UrlCache.lookup(url, w);
        if (ret != null) {
            return ret;
        }
        if (url == null || w == null || w.equals("")) {
            return url;
        }
        if (url.indexOf("") > 0 || url.indexOf(".gif") > 0) {
            return url;
        }
        if (url.indexOf("") < 0) {
            return url;
        }
        String type = "";
        String resizeSeg = "_" + w;
        String qualitySeg = "." + quality + ".";
        int jpgIndex = url.indexOf(".jpg");
        int pngIndex = url.indexOf(".png");

        if (jpgIndex < 0 && pngIndex < 0) {
            return url;
        }

        // A URL that contains both extensions is returned unchanged.
        if (jpgIndex > 0 && pngIndex > 0) {
            return url;
        }

        if (pngIndex > 0 && !pngAllowed) {
            return url;
        }

        if (jpgIndex > 0) {
            type = "jpg";
        } else if (pngIndex > 0) {
            type = "png";
        } else {
            return url;
        }

        StringBuilder sb = new StringBuilder();
        // Segments are appended only when the extension ends the URL and no ".jpg_" or ".png_"
        // segment exists yet. Otherwise the builder holds the URL with its last three characters
        // replaced.
        if (!url.contains(".png_") && !url.contains(".jpg_") && url.indexOf("." + type) == url.length() - 4) {
            sb.append(url);
            sb.append(resizeSeg);
            sb.append(qualitySeg);
            sb.append("");
        } else if (jpgIndex > 0 || pngIndex > 0) {
            sb.append(url);
            sb.replace(url.length() - 3, url.length(), "");
        }

        // A PNG rewrite is discarded unless the SDK is above 17 and jpegSupported is true. Only
        // returned rewrites are cached, so such PNG URLs are rebuilt on every call.
        if (!(sdkAbove17 && jpegSupported) && type.equals("png")) {
            return url;
        } else {
            ret = sb.toString();
            UrlCache.store(url, w, ret);
            return ret;
        }
    }

    /**
     * The settings JSON is parsed with Gson into a string map; null or empty input means no
     * settings.
     */
    public String resolve(String url, int targetWidth, String suffixConfigJson) {
        Map<String, String> config = null;
        if (!TextUtils.isEmpty(suffixConfigJson)) {
            config = new Gson().fromJson(suffixConfigJson,
                    new TypeToken<Map<String, String>>(){}.getType());
        }
        return resolve(url, targetWidth, config);
    }

    /**
     * Priority order: an explicit suffix-code wins, then one of four supported ratios, then the
     * "orig_narrow" mode, and finally the width rule.
     */
    public String resolve(String url, int targetWidth, Map<String, String> configData) {
        boolean jpegSupported = sdkAbove17;
        String width = String.valueOf(targetWidth);
        String imageRatio = null;
        String imageRatioCode = null;
        String mode = null;

        if (configData != null) {
            imageRatio = configData.get("suffix-ratio");
            imageRatioCode = configData.get("suffix-code");
            mode = configData.get("suffix-model");
            jpegSupported = !"".equals(configData.get("")) ? true : false;
            if (configData.get("suffix-width") != null) {
                width = configData.get("suffix-width");
            }
        }
        // A full-width-wrap key forces width 9999. buildBySize then produces no size segment,
        // because 9999 exceeds 1949.
        if ((configData != null && configData.get("full-width-wrap") != null) || (width != null && width.equals(""))) {
            width = "9999";
        }
        if (imageRatioCode != null) {
            return buildUrl(url, imageRatioCode,  jpegSupported);
        } else if (imageRatio != null) {
            if (imageRatio.equals("1:1") || imageRatio.equals("7:9") || imageRatio.equals("3:4") || imageRatio.equals("2:3")){
                return buildByRatio(url, Float.valueOf(width),  imageRatio, jpegSupported);
            }
        } else if (mode != null && mode.equals("orig_narrow")) {
            return buildForDensity(url,  jpegSupported);
        }

        // Integer.valueOf throws NumberFormatException for a non-integer suffix-width, e.g.
        // "12.5".
        int parsedWidth = Integer.valueOf(width);
        return buildBySize(url, parsedWidth,  jpegSupported);
    }
}
