package com.brivazo.hybrid.web.component.manager;

import android.content.Context;

/**
 * Knows which page the web container shows now, for the app's web components. One per process.
 */
public class WebComponentManager {

    private static WebComponentManager sInstance;

    private String mCurrentUrl;

    public static synchronized WebComponentManager getInstance(Context context, boolean debug) {
        if (sInstance == null) {
            sInstance = new WebComponentManager();
        }
        return sInstance;
    }

    public void setCurrentUrl(String url) {
        mCurrentUrl = url;
    }
}
