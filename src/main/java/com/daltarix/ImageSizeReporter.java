/*
 * Sends an image's URL and size as a tracked analytics event, and also logs a warning for every
 * URL that does not end in ".gif".
 */
package com.daltarix;

import com.ixronex.utils.LogUtils;
import com.brivazo.analytics.report.EventTracker;

import java.util.HashMap;
import java.util.Map;

public final class ImageSizeReporter {

    public static void reportImageSize(String url, int imgSize) {

        Map<String, Object> arg = new HashMap<String, Object>();
        arg.put("largeUrl", url);
        arg.put("size", imgSize);
        EventTracker.getInstance().trackEvent("003094003", arg);

        // The suffix check is case-sensitive, so a URL ending in ".GIF" still logs a warning.
        if (!url.endsWith(".gif")) {
            LogUtils.reportWarn("ImageSizeWarn", url + " " + imgSize);
        }
    }
}
