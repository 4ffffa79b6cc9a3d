/*
 * Runs GET requests and turns each JSON reply into calls on the given ResponseCallback, plus a
 * RequestResult when the callback is also a ResultCallback. Transport failures, an empty body, a
 * reply whose success field is false, and a body that org.json cannot read are each reported at
 * once from inside the HTTP callback, with data null. A good reply is parsed on the priority queue
 * from MceExecutors, and both deliveries are then posted to the main queue. The cached argument
 * never affects the request and is only passed back to the callback.
 */
package com.brivazo.mce_sdk_android.core;

import android.text.TextUtils;

import com.ixronex.net.HttpCallback;
import com.ixronex.net.HttpExecutorFactory;
import com.ixronex.net.HttpRequest;
import com.ixronex.utils.ApplicationContextGetter;
import com.google.gson.JsonElement;
import com.brivazo.mce_sdk_android.MceError;
import com.brivazo.mce_sdk_android.request.RequestResult;
import com.brivazo.mce_sdk_android.request.ResponseCallback;
import com.brivazo.mce_sdk_android.request.ResultCallback;

import java.util.Map;

import org.json.JSONObject;

public class MceHttpClient {
    private static MceHttpClient instance;

    /**
     * Lazy singleton; the client holds no per-request state, so each fetch is independent.
     */
    public static MceHttpClient getInstance() {
        if (instance == null) {
            synchronized (MceHttpClient.class) {
                if (instance == null) {
                    instance = new MceHttpClient();
                }
            }
        }

        return instance;
    }

    public void fetch(String url, final ResponseCallback callback, final boolean cached) {
        // Response caching is turned off here, whatever the cached argument says.
        HttpRequest request = new HttpRequest.Builder().get().setUrl(url).setShouldCache(false).build();
        HttpExecutorFactory.create(ApplicationContextGetter.instance().get(), null).execute(0, request,
                new HttpCallback<String>() {
                    @Override
                    public void onFailure(int errorCode, final String errorMsg) {
                        // The transport's code and message are kept as they are; the map callback
                        // runs first, then the result callback for ResultCallback implementers.
                        final MceError error = new MceError(errorCode, errorMsg);
                        callback.onResponse(null, error, cached);
                        if (callback instanceof ResultCallback) {
                            RequestResult result = RequestResult.ofError(error);
                            result.setCached(cached);
                            ((ResultCallback) callback).onResponse(result);
                        }
                    }

                    @Override
                    public void onSuccess(final String response) {
                        // A null body and a zero-length body both count as empty.
                        if (TextUtils.isEmpty(response)) {
                            final MceError error = new MceError("HttpResponseNull");
                            callback.onResponse(null, error, cached);
                            if (callback instanceof ResultCallback) {
                                RequestResult result = RequestResult.ofError(error);
                                result.setCached(cached);
                                ((ResultCallback) callback).onResponse(result);
                            }
                            return;
                        }

                        try {
                            JSONObject responseJson = new JSONObject(response);
                            // getBoolean throws when success is missing or not a boolean, and
                            // getString below throws when returnCode is missing; both land in the
                            // catch, with the exception message as the error.
                            if (!responseJson.getBoolean("success")) {
                                final MceError error = new MceError(responseJson.getString("returnCode"));
                                callback.onResponse(null, error, cached);
                                if (callback instanceof ResultCallback) {
                                    RequestResult result = RequestResult.ofError(error);
                                    result.setCached(cached);
                                    ((ResultCallback) callback).onResponse(result);
                                }
                                return;
                            }
                        } catch (Exception e) {
                            final MceError error = new MceError(e.getMessage());
                            callback.onResponse(null, error, cached);
                            if (callback instanceof ResultCallback) {
                                RequestResult result = RequestResult.ofError(error);
                                result.setCached(cached);
                                ((ResultCallback) callback).onResponse(result);
                            }
                            return;
                        }

                        // From here the body is known to be a JSON object with success true. It is
                        // parsed twice more: once into a Map for the map callback, and once by
                        // parseData for the result callback.
                        MceExecutors.getPriorityQueue().async(new Runnable() {
                            @Override
                            public void run() {
                                Map data = null;
                                MceError error = null;

                                try {
                                    // If data is absent, get returns null, and the callback gets
                                    // null data with a null error; if data is present but not an
                                    // object, the cast throws and the error is ResponseDataNotMap.
                                    data = (Map) MceExecutors.getGson().fromJson(response, Map.class).get("data");
                                } catch (Exception e) {
                                    error = new MceError("ResponseDataNotMap");
                                }

                                final Map finalData = data;
                                final MceError finalError = error;
                                MceExecutors.getQueue().async(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onResponse(finalData, finalError, cached);
                                    }
                                });

                                if (callback instanceof ResultCallback) {
                                    // parseData runs here on the priority queue, and its delivery
                                    // is posted after the map callback's.
                                    final RequestResult result = MceHttpClient.parseData(response, cached);
                                    MceExecutors.getQueue().async(new Runnable() {
                                        @Override
                                        public void run() {
                                            ((ResultCallback) callback).onResponse(result);
                                        }
                                    });
                                }
                            }
                        });
                    }
                }, null, false);
    }

    /**
     * Extracts the data member of a JSON reply as JSON text rather than a Map, so arrays and plain
     * values succeed too: a reply with data [1,2] gives ofData with the text [1,2]. An empty
     * string makes Gson return null, so root is null and the result is ResponseDataNotMap.
     * Malformed JSON throws inside the try and gives the same error.
     */
    public static RequestResult parseData(final String response, boolean cached) {
        String data = null;
        MceError error = null;

        try {
            JsonElement root = MceExecutors.getGson().fromJson(response, JsonElement.class);
            JsonElement dataElement = root != null && root.isJsonObject() ? root.getAsJsonObject().get("data") : null;
            data = dataElement != null ? MceExecutors.getGson().toJson(dataElement) : null;
        } catch (Exception e) {
            error = new MceError("ResponseDataNotMap");
        }

        RequestResult result;
        if (data != null) {
            result = RequestResult.ofData(data);
        } else if (error != null) {
            result = RequestResult.ofError(error);
        } else {
            result = RequestResult.ofError(new MceError("ResponseDataNotMap"));
        }

        result.setCached(cached);
        return result;
    }
}
