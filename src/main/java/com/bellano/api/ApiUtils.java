/*
 * Package helpers for the API layer: probes for optional classes, a TransferListener that copies
 * transfer figures into a RequestInfo, and map helpers for headers, byte counts and form encoding.
 * Other helpers check URLs, error text and HTTP codes. Every method is static and keeps no state,
 * but the helpers that replace null values write into the caller's map.
 */
package com.bellano.api;

import android.text.TextUtils;
import android.util.Log;

import com.ixronex.net.HttpRequest;
import com.ixronex.net.TransferListener;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

final class ApiUtils {

    /**
     * Reports whether the named class can be loaded; the one-argument Class.forName also
     * initialises the class on a successful probe.
     */
    static boolean isMWPAvailable() {
        try {
            Class.forName("com.brivazo.mwpsdk.adapter.MWPRequestManager");
        } catch (ClassNotFoundException e) {
            return false;
        }
        return true;
    }

    static boolean isHttpDnsAvailable() {
        try {
            Class.forName("com.bellano.dns.HttpDnsManager");
        } catch (ClassNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * Each callback overwrites fields of the shared info object: onProgress stores sendTime as
     * both endTime and writeTime, and onSpeed stores the byte count in readTime. It records
     * errorCount only when isOK was true at creation.
     */
    static TransferListener createProgressListener(final RequestInfo info, final boolean isOK) {
        return new TransferListener() {
            @Override
            public void onProgress(int httpCode, long sendTime, long errorCode) {
                info.statusCode = httpCode;
                info.endTime = sendTime;
                // The long error code is narrowed to int, so values beyond the int range wrap.
                info.errorType = (int) errorCode;
                info.writeTime = sendTime;
            }

            @Override
            public void onSpeed(long bytes, long errorCount) {
                if (isOK) {
                    info.errorCount = (int) errorCount;
                }
                info.readTime = bytes;
            }

            @Override
            public void onRequestHeaders(Map<String, String> requestHeader) {
                info.requestHeaders = requestHeader;
            }

            @Override
            public void onResponseHeaders(Map<String, String> headers) {
                info.responseHeaders = headers;
            }
        };
    }

    /**
     * Adds each entry whose key and value are both non-empty as a header on the builder; a null or
     * empty map, or a null builder, adds nothing.
     */
    static void forEachParam(Map<String, String> requestParams,
            HttpRequest.Builder builder) {
        if (requestParams == null || requestParams.size() == 0 || builder == null)
            return;
        Iterator<Map.Entry<String, String>> paramEntries = requestParams.entrySet().iterator();
        String key;
        String value;
        Map.Entry<String, String> paramEntry;

        while (paramEntries.hasNext()) {
            paramEntry = paramEntries.next();
            if (paramEntry == null) {
                continue;
            }

            key = paramEntry.getKey();
            value = paramEntry.getValue();
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                continue;
            }

            builder.addHeader(key, value);
        }
    }

    /**
     * Sums the byte lengths of keys and values in the platform default charset, counting null as
     * 0; e.g. {"ab": "cde"} gives 5, and a null map gives 0.
     */
    public static long countBytes(Map<String, String> data) {
        if (data == null) {
            return 0;
        }

        long totalBytes = 0L;
        for (Map.Entry<String, String> entry: data.entrySet()) {
            if (entry == null) {
                continue;
            }
            String key = entry.getKey();
            String value = entry.getValue();
            totalBytes += (key == null ? 0L : key.getBytes().length)
                    + (value == null ? 0L : value.getBytes().length);
        }
        return totalBytes;
    }

    /**
     * Converts map to form encoded params.
     */
    public static String encodeParameters(Map<String, String> requestParams, String paramsEncoding) {
        // requestParams must not be null, since only UnsupportedEncodingException is caught. Null
        // values are written back into the map as "" before encoding, and entries with null keys
        // are skipped. E.g. {a: "1", b: null} in that iteration order yields "a=1&b=", and b is
        // now "" in the map.
        StringBuilder encodedParams = new StringBuilder(128);

        try {
            Iterator<Map.Entry<String, String>> paramEntries = requestParams.entrySet().iterator();
            Map.Entry<String, String> entry;
            while (paramEntries.hasNext()) {
                entry = paramEntries.next();
                if (entry == null) {
                    continue;
                }
                if (entry.getKey() == null) {
                    continue;
                }
                if (entry.getValue() == null) {
                    entry.setValue("");
                }
                encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
                encodedParams.append('=');
                encodedParams.append(URLEncoder.encode(entry.getValue(), paramsEncoding));
                encodedParams.append('&');
            }

            // Drops the trailing '&' left by the loop; an empty map yields "".
            if (encodedParams.length() > 0) {
                encodedParams.deleteCharAt(encodedParams.length() - 1);
            }

            return encodedParams.toString();
        } catch (UnsupportedEncodingException uee) {
            Log.d("BaseApi", "encodeParameters UnsupportedEncodingException ", uee);

            // An unknown encoding name gives an empty string instead of an exception.
            return "";
        }
    }

    static boolean isHttpsUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        return url.trim().startsWith("https://");
    }

    /**
     * Null values will be set to "".
     *
     * @param data params to fill
     */
    public static void fillNullValues(Map<String, String> data) {
        // Performs the same null-to-"" rewrite as encodeParameters, without encoding; entries with
        // null keys are left as they are.
        if (data == null || data.size() == 0) {
            return;
        }

        Iterator<Map.Entry<String, String>> paramEntries = data.entrySet().iterator();
        Map.Entry<String, String> entry;
        while (paramEntries.hasNext()) {
            entry = paramEntries.next();

            if (entry == null) {
                continue;
            }
            if (entry.getKey() == null) {
                continue;
            }

            if (entry.getValue() == null) {
                entry.setValue("");
            }
        }
    }

    public static boolean hasMbookParam(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        try {
            URL myURL = new URL(url);

            List<NameValuePair> paramsList = URLEncodedUtils.parse(myURL.toURI(), "UTF-8");
            if (paramsList == null) {
                return false;
            }

            for (NameValuePair nameValuePair : paramsList) {
                String name = nameValuePair.getName();
                String value = nameValuePair.getValue();

                if (("mbook".equals(name)) && !TextUtils.isEmpty(value)) {
                    return true;
                }
            }
        } catch (Exception e) {
            // malformed url: treated as having no such param
        }

        return false;
    }

    /**
     * Shortens an error message. Empty text or "null" gives the literal "null", and Chromium
     * request errors keep the text from "net::" onward. Anything else is cut before the first
     * colon unless that colon is at index 0; e.g. "java.net.SocketTimeoutException: timeout"
     * becomes "java.net.SocketTimeoutException".
     */
    static String simplifyErrorMessage(String errorMultiline) {
        if (TextUtils.isEmpty(errorMultiline) || "null".equals(errorMultiline)) {
            return "null";
        }

        int index = errorMultiline.indexOf("net::");
        if (errorMultiline.contains("org.chromium.net.UrlRequestException") && index > 0) {
            return errorMultiline.substring(index);
        }

        index = errorMultiline.indexOf(":");
        if (index > 0) {
            return errorMultiline.substring(0, index);
        }

        return errorMultiline;
    }

    /**
     * Covers 400 through 599 inclusive, so 399 and 600 are false.
     */
    public static boolean isHttpErrorCode(int code) {
        return (code >= 400 && code < 600);
    }
}
