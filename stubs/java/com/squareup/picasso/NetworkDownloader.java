package com.squareup.picasso;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

/**
 * Stand-in for the Picasso fork's NetworkDownloader (see Callback), handing the fetch on to the
 * served OkHttp with the connect timeout from NetDynamicConfig. An error status throws a
 * ResponseException, and a text answer (an error page) a ContentException with its text.
 */
public class NetworkDownloader implements Downloader {

    private static OkHttpClient client;

    public NetworkDownloader(Context context) {
    }

    private static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(NetDynamicConfig.getInstance().getConnectTimeout(), TimeUnit.MILLISECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    @Override
    public Response load(Uri uri, int networkPolicy) throws IOException {
        okhttp3.Response response = client().newCall(new okhttp3.Request.Builder().url(uri.toString()).build()).execute();
        ResponseBody body = response.body();
        if (!response.isSuccessful()) {
            response.close();
            throw new ResponseException(response.code() + " " + response.message(), response.code());
        }
        String contentType = response.header("Content-Type", "");
        if (contentType.startsWith("text/")) {
            String content = body.string();
            throw new ContentException("Not an image: " + contentType, content);
        }
        return new Response(body.byteStream(), response.cacheResponse() != null, contentType);
    }
}
