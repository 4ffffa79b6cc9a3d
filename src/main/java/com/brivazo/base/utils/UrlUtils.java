package com.brivazo.base.utils;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Pattern;

public class UrlUtils {

    /**
     * Any existing value for the key is removed first, so the key appears only once. Key and value
     * are UTF-8 URL-encoded. Example: "/p?a=1" with a and 2 gives "/p?a=2".
     */
    public static String appendParam(String oldUrl, String key, String value) {
        if (TextUtils.isEmpty(oldUrl)) {
            return oldUrl;
        }

        oldUrl = removeParam(oldUrl, key);

        try {
            key = URLEncoder.encode(key, "UTF-8");
            value = URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        int hash = oldUrl.indexOf('#');
        String fragment = hash >= 0 ? oldUrl.substring(hash) : "";
        oldUrl = hash >= 0 ? oldUrl.substring(0, hash) : oldUrl;
        String join = oldUrl.contains("?") ? "&" : "?";
        oldUrl += join;
        oldUrl = oldUrl + key + "=" + value + fragment;

        return oldUrl;
    }

    public static String removeParam(String url, String key) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }

        // The key is quoted in the pattern, so it is matched literally.
        // Example: removing a from "/p?a=1&b=2" gives "/p&b=2", which then becomes "/p?b=2".
        String result = url.replaceAll("[&|\\?]" + Pattern.quote(key) + "=[^&|^$|^#]*", "");
        // removing the first query parameter also drops the '?', so the next one takes it over
        if (url.contains("?") && !result.contains("?")) {
            result = result.replaceFirst("&", "?");
        }
        return result;
    }
}
