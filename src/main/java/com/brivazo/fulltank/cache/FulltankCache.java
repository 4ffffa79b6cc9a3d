package com.brivazo.fulltank.cache;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.brivazo.fulltank.FulltankCallback;
import com.google.gson.Gson;
import com.ixronex.utils.CryptoHelper;
import com.ixronex.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

/**
 * The last good answer of each GET request, kept as JSON in the app's cache folder. A request is
 * known by its URL with the query sorted and the ignored parameters (per-call tokens, times) left
 * out, so the same request signed anew finds its answer.
 */
public class FulltankCache {

    private static FulltankCache instance;

    private final File dir;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();
    private volatile List<String> ignoredParams = Collections.emptyList();

    private FulltankCache(Context context) {
        dir = new File(context.getCacheDir(), "fulltank");
    }

    public static synchronized FulltankCache getInstance(Context context) {
        if (instance == null) {
            instance = new FulltankCache(context.getApplicationContext());
        }
        return instance;
    }

    public void setIgnoredParams(List<String> params) {
        ignoredParams = new ArrayList<String>(params);
    }

    /** Keeps data as the answer of the request to url. */
    public <T> void save(String url, T data, Class<T> type, int requestId, boolean useCache) {
        if (data == null) {
            return;
        }
        FileUtils.MGJFileUtils.writeText(gson.toJson(data, type), fileOf(url));
    }

    /**
     * When useCache is set and an answer of the request to url is kept, hands it to callback on
     * the main thread.
     */
    public <T> void save(final FulltankCallback<T> callback, String url, Class<T> type, int requestId, boolean useCache) {
        File file = fileOf(url);
        if (!useCache || callback == null || !file.exists()) {
            return;
        }
        final T data;
        try {
            data = gson.fromJson(FileUtils.MGJFileUtils.readText(file), type);
        } catch (RuntimeException unreadable) {
            return;
        }
        if (data != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onCacheData(data);
                }
            });
        }
    }

    private File fileOf(String url) {
        Uri uri = Uri.parse(url);
        StringBuilder key = new StringBuilder(uri.getScheme() + "://" + uri.getAuthority() + uri.getPath());
        for (String name : new TreeSet<String>(uri.getQueryParameterNames())) {
            if (!ignoredParams.contains(name)) {
                key.append('&').append(name).append('=').append(uri.getQueryParameter(name));
            }
        }
        return new File(dir, CryptoHelper.getInstance().md5Hex(key.toString()));
    }
}
