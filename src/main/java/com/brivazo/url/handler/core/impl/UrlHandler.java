package com.brivazo.url.handler.core.impl;

import android.content.Context;
import android.text.TextUtils;

import com.bellano.uri.UriNavigator;

/**
 * The app's handling of a URL that a page navigates to: a URL that one of the app's screens takes
 * (by the router) is the app's own, and a handler made to open it opens it there.
 */
public class UrlHandler {

    private final Context context;
    private final boolean open;

    private UrlHandler(Context context, boolean open) {
        this.context = context;
        this.open = open;
    }

    /** open: the handler opens the app's own URLs in their screens; otherwise it only tells them. */
    public static UrlHandler create(Context context, boolean open) {
        return new UrlHandler(context, open);
    }

    /** Whether the URL is the app's own (and, for an opening handler, was opened). */
    public boolean handleUrl(String url) {
        if (TextUtils.isEmpty(url) || UriNavigator.resolveUri(url) == null) {
            return false;
        }
        if (open) {
            UriNavigator.openUri(context, url);
        }
        return true;
    }
}
