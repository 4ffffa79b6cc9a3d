/*
 * Loads and checks a page's .xc index and reports the result on the main thread. getXC reads a
 * local file when the path names one that exists, and fetches the index URL otherwise. Both routes
 * go through deliver, which parses the JSON with Gson, rejects an index with no jsbundle or an
 * incompatible api level, stamps the request start and end times, and posts success. Each failure
 * posts onFailed through fail, with the parsed index or null.
 */
package com.brivazo.xcore.webView;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.brivazo.xcore.net.NetTask;
import com.brivazo.xcore.net.ResultCallback;
import com.brivazo.xcore.stats.StatsFacade;
import com.brivazo.xcore.util.UrlParser;
import com.brivazo.xcore.util.XcPageUtil;
import com.brivazo.xcore.xc.IndexXc;
import com.brivazo.xcore.xc.IndexXcCache;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Gets the .xc index of a page: from a local file when one is given and present, otherwise from
 * the page's index URL (a.html gives a.xc, a/ gives a/index.xc). A usable index is put in
 * IndexXcCache under the page URL before the callback, which runs on the main thread.
 */
public class GetXcFile {
    /**
     * Both outcomes are posted here, so the callback always runs on the main thread and, even for
     * a local file, only after getXC returns.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public void getXC(final String url, String localPath, final ParserXcCallBack callback) {
        final long start = System.currentTimeMillis();
        // The load timer is ended only on success, in the runnable that deliver posts.
        StatsFacade.startXcFileLoadTimer(url);
        // the offline package hands a file:// URI
        File local = TextUtils.isEmpty(localPath) ? null
                : new File(localPath.startsWith("file:") ? Uri.parse(localPath).getPath() : localPath);
        // A missing path or a directory falls through to the network; an existing file is read and
        // parsed on the caller's thread.
        if (local != null && local.isFile()) {
            try {
                String json = new String(Files.readAllBytes(local.toPath()), StandardCharsets.UTF_8);
                deliver(url, json, start, callback);
            } catch (IOException e) {
                fail(null, "读取本地 xc 失败: " + e.getMessage(), callback);
            }
            // Once a local file exists it alone is used, even when reading it fails.
            return;
        }
        // The index URL comes from the page URL, while the cache below uses the page URL itself as
        // the key.
        String indexUrl = XcPageUtil.buildIndexPath(new UrlParser(url));
        NetTask.create().setUrl(indexUrl).execute(new ResultCallback<Object>() {
            @Override
            public void onResponse(Object response) {
                deliver(url, (String) response, start, callback);
            }

            @Override
            public void onFailure(String errorMessage) {
                fail(null, errorMessage, callback);
            }
        });
    }

    private void deliver(final String url, String json, long start, final ParserXcCallBack callback) {
        final IndexXc index;
        try {
            // Gson returns null for empty input, which the next check treats as an index with no
            // jsbundle.
            index = new Gson().fromJson(json, IndexXc.class);
        } catch (JsonParseException e) {
            fail(null, "xc 解析失败: " + e.getMessage(), callback);
            return;
        }
        if (index == null || TextUtils.isEmpty(index.getJsbundle())) {
            // The parsed index goes to onFailed so that the caller can see what was read.
            fail(index, "xc 没有 jsbundle", callback);
            return;
        }
        if (!XcPageUtil.isCompatible(index)) {
            fail(index, "xc 版本不兼容: apilevel " + index.getApilevel(), callback);
            return;
        }
        // The start time was taken before the file read or the request, so the span covers loading
        // and parsing.
        index.setRequestStart(start);
        index.setRequestEnd(System.currentTimeMillis());
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                StatsFacade.endXcFileLoadTimer(url);
                // The index is cached before the callback, so code run by onSuccess can already
                // find it under the page URL.
                IndexXcCache.getInstance().put(url, index);
                callback.onSuccess(index);
            }
        });
    }

    private void fail(final IndexXc index, final String reason, final ParserXcCallBack callback) {
        // Failures are posted too, so onFailed also always runs on the main thread.
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailed(index, reason);
            }
        });
    }
}
