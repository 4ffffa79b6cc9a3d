/*
 * Fetches the JSON of one template version from a fixed CDN base with caching turned off. The
 * response body, or the status code and message, goes straight to the given DownloadCallback, with
 * no parsing or checks here.
 */
package com.brivazo.componentizationframework.template.download;

import com.ixronex.net.HttpCallback;
import com.ixronex.net.HttpExecutorFactory;
import com.ixronex.net.HttpRequest;
import com.ixronex.utils.ApplicationContextGetter;

/**
 * Downloads a template version from the template CDN ({@link #CDN_URL}&lt;id&gt;/&lt;version&gt;.json).
 */
public final class TemplateDownloader {

    public static final String CDN_URL = "http://template.cdn.example/lego/";

    private TemplateDownloader() {
    }

    public static void download(String templateId, String version, final DownloadCallback callback) {
        // The path is the id, a slash, then the version and ".json"; for example, id home and
        // version 3 give home/3.json. A null argument is concatenated as the text null.
        HttpRequest request = new HttpRequest.Builder().get()
                .setUrl(CDN_URL + templateId + "/" + version + ".json").setShouldCache(false).build();
        HttpExecutorFactory.create(ApplicationContextGetter.instance().get(), null).execute(request,
                new HttpCallback<String>() {
                    @Override
                    public void onSuccess(String response) {
                        // The callback is used without a null check, so callers must pass one.
                        callback.onSuccess(response);
                    }

                    @Override
                    public void onFailure(int statusCode, String message) {
                        callback.onFailure(statusCode, message);
                    }
                });
    }
}
