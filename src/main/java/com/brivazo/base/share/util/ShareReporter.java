package com.brivazo.base.share.util;

import com.brivazo.base.share.SnsPlatform;
import com.brivazo.utils.LegacyAnalytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports the share sheet's events to analytics: shown, a channel clicked, and a share's result.
 */
public class ShareReporter {
    static final String EVENT_SHOW = "016000101";
    static final String EVENT_CLICK = "016000102";
    static final String EVENT_RESULT = "016000103";

    public static void reportShow(String url) {
        Map<String, Object> params = new HashMap<>();
        params.put("url", url);
        LegacyAnalytics.getInstance().trackEventWithParams(EVENT_SHOW, params);
    }

    /** fromQrCodePanel is 1 for a click in the QR card panel, else 0. */
    public static void reportClick(SnsPlatform platform, String url, int fromQrCodePanel) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", platform == null ? "" : platform.getTarget());
        params.put("url", url);
        params.put("qrcode", fromQrCodePanel);
        LegacyAnalytics.getInstance().trackEventWithParams(EVENT_CLICK, params);
    }

    /** code -1 is a success, 0 a cancel, anything else a failure. */
    public static void reportResult(int code, String msg, String type, Map<String, String> extras) {
        Map<String, Object> params = new HashMap<>();
        if (extras != null) {
            params.putAll(extras);
        }
        params.put("code", code);
        params.put("msg", msg);
        params.put("type", type);
        LegacyAnalytics.getInstance().trackEventWithParams(EVENT_RESULT, params);
    }
}
