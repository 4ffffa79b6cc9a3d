/*
 * Immutable holder for the Android context, base URL and timeout, read directly through
 * package-private fields.
 */
package com.ixronex.net;

import android.content.Context;

class NetConfig {

    final String baseUrl;
    final Context context;
    final int timeout;

    NetConfig(Context context, String baseUrl, int timeout) {
        this.context = context;
        this.baseUrl = baseUrl;
        this.timeout = timeout;
    }
}
