/*
 * Sends SDK requests with OkHttp and reports each outcome to a NetCallback as a Response2. The
 * factory singleton owns one OkHttpExecutor, whose single OkHttpClient resolves hosts through
 * RequestInterceptor. sendRequest builds a form-encoded OkHttp request, enqueues it and returns
 * the Call as the cancel handle. OkHttp's callback then fills a Response2 with status, headers,
 * body, timings, and protocol and TLS details. Errors while building the request are reported
 * through the same callback at once, and the method then returns null.
 */
package com.brivazo.mwpsdk.net;

import com.brivazo.mwpsdk.request.NetCallback;
import com.brivazo.mwpsdk.request.NetSender;
import com.brivazo.mwpsdk.request.Request2;
import com.brivazo.mwpsdk.request.RequestInterceptor;
import com.brivazo.mwpsdk.request.Response2;
import com.brivazo.mwpsdk.api.MethodEnum;
import com.brivazo.mwpsdk.util.UrlUtil;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Handshake;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkHttpFactory extends NetSender.ExecutorFactory {

    public static final OkHttpFactory INSTANCE = new OkHttpFactory();
    private final OkHttpExecutor executor = new OkHttpExecutor();

    private OkHttpFactory() {

    }

    @Override
    public NetSender getExecutor() {
        return executor;
    }

    private static class OkHttpExecutor implements NetSender {

        private final static MediaType CONTENT_TYPE =
                MediaType.parse("application/x-www-form-urlencoded; charset=UTF-8");
        /**
         * Built once per executor, so all requests share its connection pool and DNS resolver.
         */
        private final OkHttpClient client =
                new OkHttpClient.Builder().dns(new RequestInterceptor()).build();

        @Override
        public Object execute(Request2 request, NetCallback callback) {
            return sendRequest(request, callback);
        }

        @Override
        public boolean cancel(Object handle) {
            return cancel((Call) handle);
        }

        public Call sendRequest(Request2 request, NetCallback callback) {
            try {
                String url = request.getUrl();
                Map<String, String> headers = request.getHeaders();
                String body = UrlUtil.buildQueryString(request.getFormParams(), "utf-8");
                // Created for every method but attached only when the method is not GET, since
                // OkHttp rejects a GET with a body.
                RequestBody requestBody = RequestBody.create(CONTENT_TYPE, body);
                Request okRequest = new Request.Builder()
                        .url(url).headers(Headers.of(headers))
                        .method(request.getMethod().name(), request.getMethod() == MethodEnum.GET ? null : requestBody)
                        .build();
                Call call = this.client.newCall(okRequest);
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Covers network failure or cancellation: the response carries only the
                        // IOException and no status code.
                        Response2 response = new Response2();
                        response.setError(e);
                        response.setSuccessful(false);
                        callback.onResponse(response);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        Response2 resp = new Response2();
                        resp.setStatusCode(response.code());
                        resp.setHeaders(toHeaderMap(response.headers()));
                        resp.setBody(response.body().bytes());
                        // Any HTTP status counts as successful here, so a 404 reply is still
                        // marked successful, with status code 404.
                        resp.setSuccessful(true);
                        // The send and receive times come from OkHttp, in milliseconds.
                        resp.setStartTime(response.sentRequestAtMillis());
                        resp.setEndTime(response.receivedResponseAtMillis());
                        if (response.protocol() != null) {
                            resp.getExtras().put("protocol",
                                    response.protocol().toString());
                        }
                        // The handshake is null for plain http URLs, so TLS extras are added only
                        // for secure connections.
                        Handshake handshake = response.handshake();
                        if (handshake != null) {
                            if (handshake.tlsVersion() != null) {
                                resp.getExtras().put("tlsVersion",
                                        handshake.tlsVersion().javaName());
                            }
                            if (handshake.cipherSuite() != null) {
                                resp.getExtras().put("cipherSuite",
                                        handshake.cipherSuite().javaName());
                            }
                        }
                        callback.onResponse(resp);
                    }
                });
                return call;
            } catch (Exception e) {
                Response2 response = new Response2();
                response.setError(e);
                response.setSuccessful(false);
                callback.onResponse(response);
            }
            return null;
        }

        public boolean cancel(Call handle) {
            if (handle != null) {
                handle.cancel();
                return true;
            }
            return false;
        }

        private Map<String, String> toHeaderMap(Headers headers) {
            // Keys are lower-cased and compared case-insensitively, and a repeated header keeps
            // only its last value; for example, two Set-Cookie lines leave only the second.
            Map<String, String> map = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            if (headers == null) {
                return map;
            }
            for (int i = 0, size = headers.size(); i < size; i ++) {
                map.put(headers.name(i).toLowerCase(Locale.US), headers.value(i));
            }
            return map;
        }

    }
}
