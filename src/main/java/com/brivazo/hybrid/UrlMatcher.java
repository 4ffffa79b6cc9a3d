package com.brivazo.hybrid;

import android.net.Uri;
import android.text.TextUtils;

/**
 * A page URL reduced to what offline packages are keyed by: its path, and the URL without query
 * and fragment.
 */
public class UrlMatcher {

    private final String fullPath;
    private final String path;

    public UrlMatcher(String url) {
        Uri uri = Uri.parse(url);
        String uriPath = uri.getPath();
        path = TextUtils.isEmpty(uriPath) || "/".equals(uriPath) ? null : uriPath;
        String authority = uri.getAuthority();
        fullPath = (uri.getScheme() != null ? uri.getScheme() + "://" : "")
                + (authority != null ? authority : "") + (path != null ? path : "");
    }

    /** The URL's path, or null when it has none ("" or "/"). */
    public String getPath() {
        return path;
    }

    /** Scheme, host and path, without query and fragment. */
    public String getFullPath() {
        return fullPath;
    }
}
