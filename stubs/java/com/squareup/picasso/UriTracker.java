package com.squareup.picasso;

import android.net.Uri;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Picasso fork's UriTracker (see Callback): which drawable last showed each uri
 * set with ImageView.setImageURI, and its bytes; the oldest of more than 100 are dropped.
 */
final class UriTracker {

    private static final Map<Uri, Object[]> TRACKED = new LinkedHashMap<Uri, Object[]>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<Uri, Object[]> eldest) {
            return size() > 100;
        }
    };

    private UriTracker() {
    }

    static synchronized void track(Uri uri, WeakReference<Object> drawable, int byteCount) {
        TRACKED.put(uri, new Object[]{drawable, byteCount});
    }
}
