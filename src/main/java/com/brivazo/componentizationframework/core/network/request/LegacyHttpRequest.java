/*
 * Sends a request through the BaseApi singleton and turns the string reply into a JSON Response
 * for the BaseRequest pipeline. asyncCall runs interceptRequest, builds a RequestConfig from the
 * request info and registers a listener. On success the string is parsed on a computation thread,
 * and the Response is delivered on the main thread, where it is intercepted, called back and
 * passed to asyncCacheResponse. A parse error goes into the listener's failure path, which
 * intercepts and calls back an exception Response without caching it. getCacheKey hashes the type,
 * method, api and params into the key used for caching.
 */
package com.brivazo.componentizationframework.core.network.request;

import com.ixronex.utils.CryptoHelper;
import com.google.gson.JsonElement;
import com.bellano.api.BaseApi;
import com.bellano.api.RequestConfig;
import com.bellano.api.StringResponseListener;
import com.brivazo.android.awesome.schedulers.DispatchQueueSchedulers;
import com.brivazo.componentizationframework.core.data.TemplateRequest;
import com.brivazo.componentizationframework.core.network.api.CachePolicy;
import com.brivazo.componentizationframework.core.network.api.RequestType;
import com.brivazo.componentizationframework.core.network.util.JsonUtil;

import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class LegacyHttpRequest extends BaseRequest {

    public LegacyHttpRequest(String tag, TemplateRequest templateRequest, CachePolicy cachePolicy) {
        super(tag, templateRequest, cachePolicy);
    }

    @Override
    public String getRequestType() {
        return RequestType.LEGACY_HTTP.getStringValue();
    }

    @Override
    public void asyncCall() {
        // Taken before interceptRequest, so the init-duration log at the end covers interception
        // and config setup.
        long requestInitTime = System.currentTimeMillis();

        interceptRequest();

        String api = getRequestInfo().getApi();
        // 1 for POST, 0 otherwise
        int cacheMode = "POST".equalsIgnoreCase(getRequestInfo().getMethod())
                ? 1
                : 0;
        Map<String, String> params = getRequestInfo().getAsStringParams();

        // Final so the listener can compute request duration from it; it marks the moment just
        // before the config is built and sent.
        final long requestStartTime = System.currentTimeMillis();
        RequestConfig config = new RequestConfig.Builder(1)
                .setApiName(api)
                .setCacheMode(cacheMode)
                .setParams(params)
                .setCacheable(true)
                .setRequestInterceptor(new StringResponseListener() {
                    // Network time is measured on arrival, before parsing, so the logged duration
                    // excludes JSON parsing.
                    @Override
                    public void onSuccess(final String result) {
                        final long requestEndTime = System.currentTimeMillis();

                        logRequestDuration(requestEndTime - requestStartTime);

                        // Parse on a computation thread, deliver the result on the main thread
                        Observable.create(new Observable.OnSubscribe<JsonElement>() {
                            @Override
                            public void call(Subscriber<? super JsonElement> subscriber) {
                                // If the downstream subscriber is already gone, the parse is
                                // skipped entirely and nothing is emitted.
                                if (subscriber == null || subscriber.isUnsubscribed()) {
                                    return;
                                }
                                try {
                                    JsonElement json = JsonUtil.fromString(result);
                                    // Checked again after parsing because the subscriber may have
                                    // unsubscribed while the string was being parsed; without this
                                    // check onNext could reach a subscriber that no longer wants
                                    // it.
                                    if (!subscriber.isUnsubscribed()) {
                                        subscriber.onNext(json);
                                        subscriber.onCompleted();
                                    }
                                } catch (Exception e) {
                                    if (!subscriber.isUnsubscribed()) {
                                        subscriber.onError(e);
                                    }
                                }
                            }
                        })
                                .subscribeOn(DispatchQueueSchedulers.computation())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Subscriber<JsonElement>() {
                                    @Override
                                    public void onCompleted() {

                                    }

                                    @Override
                                    public void onError(Throwable throwable) {
                                        // Resolves to the enclosing listener's onFailure, so a
                                        // parse error produces the same exception Response as a
                                        // network failure, with message "ParseError"; that method
                                        // ignores the int code.
                                        onFailure(200, "ParseError");
                                    }

                                    @Override
                                    public void onNext(JsonElement json) {
                                        // Runs on the main thread because of observeOn;
                                        // interceptors see the data before callers do, and caching
                                        // comes last.
                                        Response response = new Response(LegacyHttpRequest.this);
                                        response.setData(json);

                                        interceptResponse(response);

                                        callbackResponse(response);

                                        asyncCacheResponse(response);
                                    }
                                });
                    }

                    // Failures skip asyncCacheResponse, so only parsed successes reach the cache.
                    @Override
                    public void onFailure(int i, String s) {
                        Response response = new Response(LegacyHttpRequest.this);

                        response.setException(new Exception(s));

                        logRequestFailed(s);

                        interceptResponse(response);

                        callbackResponse(response);
                    }
                })
                .build();
        BaseApi.getInstance().request(config);

        // Logged after dispatch; the value covers interception and config building, not the
        // network round trip.
        logRequestInitDuration(requestStartTime - requestInitTime);
    }

    /**
     * Joins type, method, api and params with "+" and hashes the result, e.g. method "GET" and api
     * "foo.bar" give "<type>+GET+foo.bar+<params>" before hashing; StringBuilder appends a null
     * method as "null".
     */
    @Override
    public String getCacheKey() {
        String requestType = getRequestType();
        String method = getRequestInfo().getMethod();
        String api = getRequestInfo().getApi();
        String paramsString = getParamsCacheString(getRequestInfo().getAsStringParams());
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(requestType)
                .append("+")
                .append(method)
                .append("+")
                .append(api)
                .append("+")
                .append(paramsString);
        return CryptoHelper.getInstance().md5Hex(stringBuilder.toString());
    }
}
