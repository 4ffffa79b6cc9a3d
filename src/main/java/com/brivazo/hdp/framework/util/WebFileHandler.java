/*
 * Reads an asset as UTF-8 text in 4 KB chunks, and returns "" after logging the error when the
 * asset can't be opened or read.
 */
package com.brivazo.hdp.framework.util;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Scripts the container injects into pages, read from the app's assets.
 */
public class WebFileHandler {
    private static final String TAG = "WebFileHandler";

    /**
     * The asset's text, or "" when it can't be read.
     */
    public static String getScriptFile(Context context, String path) {
        InputStream in = null;
        try {
            in = context.getAssets().open(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            Log.e(TAG, "script can't be read: " + path, e);
            // An empty script still lets callers concatenate; for example, ClientPlugin appends
            // the deviceready line to it.
            return "";
        } finally {
            // in stays null when open failed, so then there is nothing to close.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
