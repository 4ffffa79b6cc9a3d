/*
 * Runs one request either asynchronously (enqueue) or on the calling thread (execute), using a
 * lazily built OkHttpClient shared by all tasks. Both paths first report the start to the page's
 * NetObserver. They then take the answer from the page's request hook if it gives one, or else
 * build and send the request. Both store the answer or error in result and errorMessage before
 * reporting the end, so observers can read them. convert is the step subclasses change.
 */
package com.brivazo.xcore.net.impl;

import android.webkit.WebResourceResponse;

import com.brivazo.xcore.base.cookie.XCookieStore;
import com.brivazo.xcore.net.NetMethod;
import com.brivazo.xcore.net.NetRequest;
import com.brivazo.xcore.net.NetTask;
import com.brivazo.xcore.net.ResultCallback;
import com.brivazo.xcore.ui.CoreContext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpCookie;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends a request with OkHttp, with the page's user agent and the XCore cookies, and answers with
 * the body as text. The page's request hook (shouldInterceptRequest) may answer instead.
 */
public class DefaultTask extends NetTask {
    private static final MediaType FORM = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
    private static OkHttpClient client;

    private volatile Object result;
    private volatile Call call;

    public DefaultTask(CoreContext context, NetRequest request) {
        super(context, request);
    }

    /**
     * Built once under the class lock. The cookie jar stores and reads cookies through
     * XCookieStore, so these requests share its cookies.
     */
    static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .cookieJar(new CookieJar() {
                        @Override
                        public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                            for (Cookie cookie : cookies) {
                                // An OkHttp Cookie prints in Set-Cookie header form. Prefixing the
                                // header name lets HttpCookie.parse read it with its attributes,
                                // and each cookie is stored under the request URI.
                                for (HttpCookie parsed : HttpCookie.parse("Set-Cookie:" + cookie)) {
                                    XCookieStore.getInstance().add(url.uri(), parsed);
                                }
                            }
                        }

                        @Override
                        public List<Cookie> loadForRequest(HttpUrl url) {
                            List<Cookie> cookies = new ArrayList<>();
                            for (HttpCookie stored : XCookieStore.getInstance().get(url.uri())) {
                                // Only the name and value are passed on, so each stored cookie is
                                // rebuilt as a plain cookie for this URL. Cookies that fail to
                                // parse are dropped.
                                Cookie cookie = Cookie.parse(url, stored.getName() + "=" + stored.getValue());
                                if (cookie != null) {
                                    cookies.add(cookie);
                                }
                            }
                            return cookies;
                        }
                    })
                    .build();
        }
        return client;
    }

    private Request buildRequest() {
        // Request.Builder.url rejects a malformed URL with IllegalArgumentException, which enqueue
        // and execute catch as a failure.
        Request.Builder builder = new Request.Builder().url(request.getUrl());
        if (context != null && context.getUserAgent() != null) {
            builder.header("User-Agent", context.getUserAgent());
        }
        if (request.getMethod() == NetMethod.POST) {
            String body = request.getBody() == null ? "" : request.getBody();
            builder.post(RequestBody.create(FORM, body));
        }
        return builder.build();
    }

    /** Turns the body into the wanted answer; here, text. */
    protected Object convert(byte[] body) {
        // Always decoded as UTF-8, whatever charset the response names.
        return new String(body, StandardCharsets.UTF_8);
    }

    private byte[] intercepted() throws IOException {
        if (context == null) {
            return null;
        }
        WebResourceResponse response = context.shouldInterceptRequest(request.getUrl());
        // If the hook gives no answer, or an answer without data, the request goes to the network.
        if (response == null || response.getData() == null) {
            return null;
        }
        try (InputStream in = response.getData()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    private Object finish(Response response) throws IOException {
        try (Response r = response) {
            // A non-2xx status is a failure carrying the code, and the response is closed either
            // way.
            if (!r.isSuccessful()) {
                throw new IOException("HTTP " + r.code() + " for " + request.getUrl());
            }
            return convert(r.body().bytes());
        }
    }

    private void notifyStart() {
        if (context != null && context.getNetObserver() != null) {
            context.getNetObserver().onTaskStart(this);
        }
    }

    private void notifyEnd() {
        if (context != null && context.getNetObserver() != null) {
            context.getNetObserver().onTaskEnd(this);
        }
    }

    @Override
    public void enqueue(final ResultCallback callback) {
        // The start is reported first so that the end reported by deliver pairs with it. An
        // intercepted answer or an early error is delivered on this calling thread, not a network
        // thread.
        notifyStart();
        try {
            byte[] local = intercepted();
            if (local != null) {
                deliver(callback, convert(local), null);
                return;
            }
            // Kept so cancel can reach the call. Calling cancel before this point does nothing.
            call = client().newCall(buildRequest());
        } catch (IOException | IllegalArgumentException e) {
            deliver(callback, null, e.getMessage());
            return;
        }
        // OkHttp calls back on its own threads, and each outcome calls deliver once.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                deliver(callback, null, e.getMessage() == null ? e.toString() : e.getMessage());
            }

            @Override
            public void onResponse(Call c, Response response) {
                try {
                    deliver(callback, finish(response), null);
                } catch (IOException e) {
                    deliver(callback, null, e.getMessage());
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void deliver(ResultCallback callback, Object answer, String error) {
        result = answer;
        // A null answer without an error counts as a failure. For example, an ImageTask whose
        // bytes do not decode, or a caught exception whose message is null, reaches the callback
        // as "no answer".
        errorMessage = answer == null && error == null ? "no answer" : error;
        // State is set before notifying, so an observer such as ToastErrorObserver reads this
        // task's error.
        notifyEnd();
        if (callback == null) {
            return;
        }
        if (errorMessage == null) {
            callback.onResponse(answer);
        } else {
            callback.onFailure(errorMessage);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T execute() throws InterruptedException, ExecutionException {
        notifyStart();
        try {
            byte[] local = intercepted();
            result = local != null ? convert(local) : finish(client().newCall(buildRequest()).execute());
            return (T) result;
        } catch (IOException | IllegalArgumentException e) {
            errorMessage = e.getMessage();
            throw new ExecutionException(e);
        } finally {
            // In finally so that start and end stay paired even when the request fails.
            notifyEnd();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getResult() {
        return (T) result;
    }

    @Override
    public void cancel() {
        if (call != null) {
            // Cancelling an enqueued OkHttp call makes it report onFailure, so the callback still
            // gets a failure.
            call.cancel();
        }
    }

}
