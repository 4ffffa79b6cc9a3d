/*
 * Answers each image load by asking the UriLoaders registered on the Picasso singleton, in list
 * order, for a stream, and falls back to a NetworkDownloader built at construction when none of
 * them supplies one.
 */
package com.squareup.picasso;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class CacheDownloader implements Downloader {

    private final Context appContext;
    private final NetworkDownloader networkDownloader;
    private int cacheMode = 2;

    public CacheDownloader(final Context context) {
        // The application context is kept rather than the caller's, and every Picasso.with call in
        // load goes through it.
        appContext = context.getApplicationContext();
        getPrefs(context);
        networkDownloader = new NetworkDownloader(context);
    }

    @Override
    public Downloader.Response load(Uri uri, int networkPolicy) throws IOException {
        if (Picasso.with(appContext).cacheManager != null && cacheMode != 2) {
            cacheMode = 2;
            Picasso.with(appContext).cacheManager.setCacheMode(cacheMode);
        }

        // A null or empty loader list goes straight to the network.
        List<Picasso.UriLoader> uriLoaders = Picasso.with(appContext).getUriLoaders();
        if (uriLoaders != null && uriLoaders.size() != 0) {
            for (Picasso.UriLoader uriLoader : uriLoaders) {
                LoadResult result = uriLoader.load(uri);
                // A loader that returns null, or a result without a stream, passes the uri on to
                // the next loader; the first stream found ends the search.
                if (result != null) {
                    InputStream inputStream = result.getInputStream();
                    if (inputStream != null) {
                        return new Downloader.Response(inputStream, false, "");
                    }
                }
            }
        }
        return networkDownloader.load(uri, networkPolicy);
    }

    private static SharedPreferences getPrefs(Context context){
        return context.getSharedPreferences("picasso_data", Context.MODE_PRIVATE);
    }

}
