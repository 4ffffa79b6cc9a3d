/*
 * Runs synchronously on the caller's thread and blocks it for the whole request. It builds the
 * request URL, reads the body as UTF-8 JSON and ends with exactly one of configFetchSuccess or
 * configFetchFail.
 */
package com.brivazo.hdp.bundle.callback;

import android.content.Context;
import android.net.Uri;

import com.brivazo.hdp.bundle.HDPBundle;
import com.brivazo.hdp.bundle.entity.CheckUpdateData;
import com.brivazo.hdp.bundle.help.HDPUrlHelp;
import com.brivazo.xcore.util.StreamUtil;
import com.google.gson.Gson;
import com.ixronex.utils.LogUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * The config fetch HDPBundle.init(url, ...) sets up: a GET of the config URL with HDPBundle's
 * config parameters (the installed packages' ids and versions), whose JSON answer (CheckUpdateData)
 * goes back to HDPBundle. Any failure, an HTTP error included, is a failed fetch.
 */
public class DefaultBundleConfigFetcher implements BundleConfigDelegate {

    private static final String TAG = "DefaultBundleConfigFetcher";

    private final String url;
    private final HDPUrlHelp urlHelp;
    private final Context context;

    public DefaultBundleConfigFetcher(String url, HDPUrlHelp urlHelp, Context context) {
        this.url = url;
        this.urlHelp = urlHelp;
        this.context = context;
    }

    @Override
    public void fetchRemoteBundleConfig() {
        HDPBundle bundle = HDPBundle.getInstance(context);
        // Stays null after any exception, a status other than 200, or a body Gson reads as null;
        // each of these leads to configFetchFail.
        CheckUpdateData data = null;
        try {
            Map<String, String> params = bundle.getConfigParams();
            String requestUrl;
            // A given HDPUrlHelp replaces the query-string encoding entirely. Without one, each
            // parameter is appended: a config URL ending in ?a=1 with params {v: 2} becomes
            // ...?a=1&v=2.
            if (urlHelp != null) {
                requestUrl = urlHelp.buildUrl(url, params);
            } else {
                Uri.Builder builder = Uri.parse(url).buildUpon();
                for (Map.Entry<String, String> param : params.entrySet()) {
                    builder.appendQueryParameter(param.getKey(), param.getValue());
                }
                requestUrl = builder.build().toString();
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(requestUrl).openConnection();
            // Connecting and reading each wait at most 15 seconds; a timeout throws and counts as
            // a failed fetch.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            try {
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    data = new Gson().fromJson(StreamUtil.readStream(connection.getInputStream(), "UTF-8"),
                            CheckUpdateData.class);
                }
            } finally {
                // Runs whether reading succeeded or threw, so the connection is released before an
                // exception reaches the outer catch.
                connection.disconnect();
            }
        } catch (Exception e) {
            LogUtils.logDebug(TAG, "config fetch failed: " + e);
        }
        // An answer without result also counts as failed, so configFetchSuccess always gets a
        // non-null result.
        if (data != null && data.result != null) {
            bundle.configFetchSuccess(data);
        } else {
            bundle.configFetchFail();
        }
    }
}
