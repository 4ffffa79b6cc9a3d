package com.brivazo.track.web.page.recorder;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.brivazo.mgacra.MGACRA;

/**
 * Records the pages the web container opens: each one becomes the crash reports' current "url"
 * (MGACRA keeps the ones before it as the reports' url history).
 */
public class UrlRecorder {

    private static final String TAG = "UrlRecorder";

    private static UrlRecorder instance;

    private final boolean debug;

    private UrlRecorder(boolean debug) {
        this.debug = debug;
    }

    /** debug: each recorded URL is logged too. */
    public static synchronized UrlRecorder getInstance(Context context, boolean debug) {
        if (instance == null) {
            instance = new UrlRecorder(debug);
        }
        return instance;
    }

    public void record(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (debug) {
            Log.d(TAG, "page: " + url);
        }
        MGACRA.setInfo("url", url);
    }
}
