package com.brivazo.mwpsdk.net;

import com.brivazo.mwpsdk.net.NetCallback;
import com.brivazo.mwpsdk.net.NetSender;
import com.brivazo.mwpsdk.net.Request2;
import com.brivazo.mwpsdk.net.RequestInterceptor;
import com.brivazo.mwpsdk.net.Response2;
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
        // Always the same executor, so one OkHttpClient serves every request.
        return executor;
    }

    private static class OkHttpExecutor implements NetSender {

        /**
         * Matches the body, which is sent as a UTF-8 form-encoded query string.
         */
        private final static MediaType CONTENT_TYPE =
                MediaType.a("application/x-www-form-urlencoded; charset=UTF-8");
        private final OkHttpClient client =
                new OkHttpClient.Builder().a(new RequestInterceptor()).c();

        @Override
        public Object execute(Request2 request, NetCallback callback) {
            return sendRequest(request, callback);
        }

        @Override
        public boolean cancel(Object handle) {
            // Expects the Call from sendRequest; any other non-null type throws
            // ClassCastException.
            return cancel((Call) handle);
        }

        public Call sendRequest(Request2 request, NetCallback callback) {
            // Any exception while building or enqueueing is reported through the callback, and
            // null is returned instead of a Call.
            try {
                String url = request.getUrl();
                Map<String, String> headers = request.getHeaders();
                String body = UrlUtil.buildQueryString(request.getBody(), "utf-8");
                RequestBody requestBody = RequestBody.create(CONTENT_TYPE, body);
                Request okRequest = new Request.Builder()
                        .a(url).headers(Headers.of(headers)).a(requestBody)
                        .b();
                Call call = this.client.newCall(okRequest);
                // enqueue is asynchronous; both callbacks run on an OkHttp dispatcher thread, not
                // the caller's.
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Response2 response = new Response2();
                        response.setError(e);
                        response.setSuccess(false);
                        callback.onResponse(response);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        Response2 resp = new Response2();
                        resp.setStatusCode(response.c());
                        resp.setHeaders(toHeaderMap(response.f()));
                        resp.setBody(response.g().e());
                        // Any received response counts as success whatever its status code; only
                        // onFailure reports failure.
                        resp.setSuccess(true);
                        resp.setSentRequestAtMillis(response.m());
                        resp.setReceivedResponseAtMillis(response.n());
                        // Extras are added only for values the response actually carries.
                        if (response.b() != null) {
                            resp.getExtras().put("protocol",
                                    response.b().toString());
                        }
                        Handshake handshake = response.e();
                        if (handshake != null) {
                            if (handshake.a() != null) {
                                resp.getExtras().put("tlsVersion",
                                        handshake.a().javaName());
                            }
                            if (handshake.b() != null) {
                                resp.getExtras().put("cipherSuite",
                                        handshake.b().a());
                            }
                        }
                        callback.onResponse(resp);
                    }
                });
                return call;
            } catch (Exception e) {
                Response2 response = new Response2();
                response.setError(e);
                response.setSuccess(false);
                callback.onResponse(response);
            }
            return null;
        }

        public boolean cancel(Call handle) {
            if (handle != null) {
                handle.c();
                return true;
            }
            return false;
        }

        /**
         * Keys are lower-cased and the map ignores case; a repeated header keeps only its last
         * value, e.g. two Set-Cookie lines leave the second.
         */
        private Map<String, String> toHeaderMap(Headers headers) {
            Map<String, String> map = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            if (headers == null) {
                return map;
            }
            for (int i = 0, size = headers.a(); i < size; i ++) {
                // Locale.US keeps lower-casing stable on locales such as Turkish, where 'I' maps
                // differently.
                map.put(headers.a(i).toLowerCase(Locale.US), headers.b(i));
            }
            return map;
        }

    }
}
