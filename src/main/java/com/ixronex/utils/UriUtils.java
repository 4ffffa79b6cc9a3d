package com.ixronex.utils;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The parameters of a URL's query (between '?' and '#'), in their order; the file behind a
 * file or media URI.
 */
public class UriUtils {

    /**
     * Values decoded, e.g. "a=x%20y" gives a → "x y". Never null.
     */
    public static Map<String, String> getUrlParams(String url) {
        Map<String, String> params = getQueryParams(url);
        for (Map.Entry<String, String> param : params.entrySet()) {
            try {
                param.setValue(URLDecoder.decode(param.getValue(), "UTF-8"));
            } catch (Exception e) {
                // a value that does not decode stays as written
            }
        }
        return params;
    }

    /**
     * Values as written in the URL. Never null; a key without '=' has the value "".
     */
    public static Map<String, String> getQueryParams(String url) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        if (url == null) {
            return params;
        }
        int start = url.indexOf('?');
        if (start < 0) {
            return params;
        }
        int end = url.indexOf('#', start);
        String query = end < 0 ? url.substring(start + 1) : url.substring(start + 1, end);
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            params.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
        }
        return params;
    }

    /**
     * The file path of a file: URI, or of a content: URI by its media data column; null when
     * there is none.
     */
    public static String getFilePath(Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] column = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = ApplicationContextGetter.instance().get().getContentResolver()
                .query(uri, column, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (Exception e) {
            return null;
        }
    }
}
