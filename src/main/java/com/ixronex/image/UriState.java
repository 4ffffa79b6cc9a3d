/*
 * Mutable pair of the URI last requested for a view and the URI actually sent for display. It has
 * no checks or copies.
 */
package com.ixronex.image;

import android.net.Uri;

public class UriState {
    private Uri uri;
    private Uri defaultUri;

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public void setDefaultUri(Uri uri) {
        this.defaultUri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public Uri getDefaultUri() {
        return defaultUri;
    }
}
