/*
 * Sends a request through the BaseApi singleton with the same configuration as the legacy path but
 * a mock request type, and parses the string reply directly in the listener. Success yields a JSON
 * Response that is intercepted, called back and cached. Failure yields an exception Response that
 * is intercepted and called back without caching. getCacheKey hashes the type, method, api and
 * params.
 */
package com.brivazo.componentizationframework.core.network.request;

import com.ixronex.utils.CryptoHelper;
import com.bellano.api.BaseApi;
import com.bellano.api.RequestConfig;
import com.bellano.api.StringResponseListener;
import com.brivazo.componentizationframework.core.data.TemplateRequest;
import com.brivazo.componentizationframework.core.network.api.CachePolicy;
import com.brivazo.componentizationframework.core.network.api.RequestType;
import com.brivazo.componentizationframework.core.network.util.JsonUtil;

import java.util.Map;

public class MockRequest extends BaseRequest {

    public MockRequest(String tag, TemplateRequest templateRequest, CachePolicy cachePolicy) {
        super(tag, templateRequest, cachePolicy);
    }

    @Override
    public String getRequestType() {
        return RequestType.MOCK.getStringValue();
    }

    @Override
    public void asyncCall() {
        long requestInitTime = System.currentTimeMillis();

        interceptRequest();

        String api = getRequestInfo().getApi();
        // 1 for POST, 0 otherwise
        int cacheMode = "POST".equalsIgnoreCase(getRequestInfo().getMethod())
                ? 1
                : 0;
        Map<String, String> params = getRequestInfo().getAsStringParams();

        final long requestStartTime = System.currentTimeMillis();
        RequestConfig config = new RequestConfig.Builder(1)
                .setApiName(api)
                .setCacheMode(cacheMode)
                .setParams(params)
                .setCacheable(true)
                .setSilent(false)
                .setRequestInterceptor(new StringResponseListener() {
                    // Unlike LegacyHttpRequest, parsing happens synchronously here on the thread
                    // the callback arrives on, with no thread switch.
                    @Override
                    public void onSuccess(String s) {
                        final long requestEndTime = System.currentTimeMillis();

                        logRequestDuration(requestEndTime - requestStartTime);

                        Response response = new Response(MockRequest.this);
                        response.setData(JsonUtil.fromString(s));

                        interceptResponse(response);

                        callbackResponse(response);

                        asyncCacheResponse(response);
                    }

                    // Failures are not passed to asyncCacheResponse, and the int code is not used.
                    @Override
                    public void onFailure(int i, String s) {
                        Response response = new Response(MockRequest.this);

                        response.setException(new Exception(s));

                        logRequestFailed(s);

                        interceptResponse(response);

                        callbackResponse(response);
                    }
                })
                .build();
        BaseApi.getInstance().request(config);

        // Covers interception and config building before dispatch, not the round trip.
        logRequestInitDuration(requestStartTime - requestInitTime);
    }

    /**
     * Same layout as LegacyHttpRequest's key with only the type prefix differing, e.g. method
     * "POST" and api "x" give "<type>+POST+x+<params>" before hashing.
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
