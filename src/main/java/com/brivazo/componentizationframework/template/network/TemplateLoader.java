package com.brivazo.componentizationframework.template.network;

import com.ixronex.net.HttpCallback;
import com.ixronex.net.HttpExecutorFactory;
import com.ixronex.net.HttpRequest;
import com.ixronex.utils.ApplicationContextGetter;

/**
 * Loads a template (a mock template, for debugging) from its URL.
 */
public final class TemplateLoader {

    private static final long TIMEOUT_MS = 15000;

    private TemplateLoader() {
    }

    private static HttpRequest request(String url) {
        return new HttpRequest.Builder().get().setUrl(url).setShouldCache(false).build();
    }

    /** Loads it and tells the callback on the main thread. */
    public static void load(String url, final TemplateLoadCallback callback) {
        HttpExecutorFactory.create(ApplicationContextGetter.instance().get(), null).execute(request(url),
                new HttpCallback<String>() {
                    @Override
                    public void onSuccess(String response) {
                        callback.onSuccess(response);
                    }

                    @Override
                    public void onFailure(int statusCode, String message) {
                        callback.onFailure(statusCode, message);
                    }
                });
    }

    /** Loads it and returns its text (not on the main thread). */
    public static String load(String url) throws Exception {
        return HttpExecutorFactory.create(ApplicationContextGetter.instance().get(), null)
                .executeSync(request(url), String.class, TIMEOUT_MS);
    }
}
