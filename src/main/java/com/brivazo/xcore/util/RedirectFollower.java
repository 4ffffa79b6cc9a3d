/*
 * Fetches a page body with OkHttp while following redirects by hand, accepting only Location
 * headers that contain "_xcore=1". Each accepted location is rebuilt into the next request URL
 * through UrlParser and XcPageUtil.buildIndexPath. Every failure path reports a render error
 * through StatsFacade and returns an empty string rather than null.
 */
package com.brivazo.xcore.util;

import android.text.TextUtils;

import com.brivazo.xcore.stats.StatsFacade;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Follows up to five redirects by hand until the real page data is retrieved.
 */
public class RedirectFollower {
    public static String fetchFollowingRedirects(String referId, String startUrl) {
        // Automatic HTTP and HTTPS redirects are disabled, so each 3xx response reaches the loop
        // below.
        OkHttpClient client = new OkHttpClient().newBuilder().followRedirects(false).followSslRedirects(false).build();

        String url = startUrl;
        // Five requests in total, so the body must arrive by the fifth; four redirects at most are
        // followed.
        for(int i=0;i<5;i++) {
            Request req = new Request.Builder().url(url).get().build();
            try {
                Response resp = client.newCall(req).execute();
                if (resp == null) {
                    StatsFacade.reportRenderError(referId, 3, "response is null.");
                    return "";
                }
                if (resp.isRedirect()) {
                    String location = resp.headers().get("Location");
                    // A redirect target without "_xcore=1" is rejected with error code 3.
                    if (TextUtils.isEmpty(location) || !(location.contains("_xcore=1"))) {
                        StatsFacade.reportRenderError(referId, 3, "location is error.url is:" + location);
                        return "";
                    }
                    UrlParser parse = new UrlParser(location);
                    url = XcPageUtil.buildIndexPath(parse);
                } else if (null != resp.body()) {
                    return resp.body().string();
                }
            } catch (IOException e) {
                StatsFacade.reportRenderError(referId, 3,"IOException" + e.getMessage());
                e.printStackTrace();
                return "";
            }
        }

        // Reached when five requests went by without a body being returned, e.g. five redirects in
        // a row.
        StatsFacade.reportRenderError(referId, 0, "302 times too much.");
        return "";
    }
}
