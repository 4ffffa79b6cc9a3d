/*
 * Wraps an android.net.Uri parsed once in the constructor and rebuilds parts of it as strings;
 * three getters return an empty string if building throws.
 */
package com.brivazo.xcore.util;

import android.net.Uri;
import android.text.TextUtils;

public class UrlParser {
    private Uri uri;

    public UrlParser(String url) {
        uri = Uri.parse(url);
    }

    public String getUrl() {
        try {
            return uri.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public String getOrigin() {
        try {
            return uri.getScheme() + "://" + uri.getAuthority();
        } catch (Exception e) {
            return "";
        }
    }

    public String getPathUrl() {
        try {
            String temp = uri.getScheme() + "://" + uri.getAuthority() + uri.getPath();
            // Only one trailing slash is removed, so a path of /docs/ comes back ending in /docs.
            if (temp.endsWith("/")) {
                temp = temp.substring(0, temp.length() - 1);
            }

            return temp;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Returns the decoded query and fragment with their ? and # markers, leaving out either one
     * when it is empty, so a URI with neither gives an empty string.
     */
    public String getQueryAndFragment() {
        String query = uri.getQuery();
        String frag = uri.getFragment();
        String result = "";
        if (!TextUtils.isEmpty(query)) {
            result += ('?' + query);
        }

        if (!TextUtils.isEmpty(frag)) {
            result += ('#' + frag);
        }

        return result;
    }

    public String getLastSegment() {
        return uri.getLastPathSegment();
    }
}
