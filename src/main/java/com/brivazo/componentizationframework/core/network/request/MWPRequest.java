/*
 * Sends a single api/version call through EasyRemote as a POST and turns the reply into a Response
 * for the BaseRequest pipeline. asyncCall stores the returned ICall so cancel() can abort it. Its
 * callback converts the SDK data to JSON or records the error message, then intercepts, calls back
 * and caches. getCacheKey hashes the type, api, version and params.
 */
package com.brivazo.componentizationframework.core.network.request;

import com.ixronex.utils.CryptoHelper;
import com.google.gson.JsonElement;
import com.brivazo.componentizationframework.core.data.TemplateRequest;
import com.brivazo.componentizationframework.core.network.api.CachePolicy;
import com.brivazo.componentizationframework.core.network.api.RequestType;
import com.brivazo.componentizationframework.core.network.util.JsonUtil;
import com.brivazo.mwpsdk.api.EasyRemote;
import com.brivazo.mwpsdk.api.EasyRemoteCallback;
import com.brivazo.mwpsdk.api.ICall;
import com.brivazo.mwpsdk.api.IRemoteContext;
import com.brivazo.mwpsdk.api.IRemoteResponse;
import com.brivazo.mwpsdk.api.MethodEnum;

import java.util.HashMap;
import java.util.Map;

public class MWPRequest extends BaseRequest {

    public MWPRequest(String tag, TemplateRequest templateRequest, CachePolicy cachePolicy) {
        super(tag, templateRequest, cachePolicy);
    }

    /**
     * Null until asyncCall runs; it holds the value EasyRemote returns so cancel() can reach the
     * running call.
     */
    private ICall mCall;

    @Override
    public void asyncCall() {
        final long requestInitTime = System.currentTimeMillis();

        interceptRequest();

        String api = getRequestInfo().getApi();
        String version = getRequestInfo().getVersion();
        Map<String, Object> param = getRequestInfo().getParam();
        // A missing param map becomes an empty map so parameterIs always gets a map.
        param = param == null ? new HashMap<String, Object>() : param;

        final long requestStartTime = System.currentTimeMillis();
        // The SDK's own cache is turned off with needCache(false); caching here goes through
        // asyncCacheResponse, keyed by getCacheKey.
        mCall = EasyRemote.getRemote()
                .method(MethodEnum.POST)
                .apiAndVersionIs(api, version)
                .needCache(false)
                .parameterIs(param)
                .returnClassIs(JsonElement.class)
                .asyncCall(new EasyRemoteCallback() {
                    @Override
                    public void onCompleted(IRemoteContext iRemoteContext, IRemoteResponse response) {
                        final long requestEndTime = System.currentTimeMillis();

                        logRequestDuration(requestEndTime - requestStartTime);

                        Response resp = new Response(MWPRequest.this);
                        if (response != null && response.isApiSuccess()) {
                            resp.setData(JsonUtil.toJsonElement(response.getData()));
                        } else {
                            String msg = response == null ? null : response.getMsg();
                            // A null message becomes "", so both the Response message and the
                            // exception carry a non-null string.
                            msg = msg == null ? "" : msg;
                            resp.setMessage(msg);
                            resp.setException(new Exception(msg));

                            logRequestFailed(msg);
                        }

                        interceptResponse(resp);

                        callbackResponse(resp);

                        // Reached for both success and failure responses.
                        asyncCacheResponse(resp);
                    }
                });

        logRequestInitDuration(requestStartTime - requestInitTime);
    }

    /**
     * Runs the base cancellation first, then cancels the SDK call if one was started; before
     * asyncCall mCall is null and only the base step runs.
     */
    @Override
    public void cancel() {
        super.cancel();
        if (mCall != null) {
            mCall.cancel();
        }
    }

    @Override
    public String getRequestType() {
        return RequestType.MWP.getStringValue();
    }

    /**
     * For example, api "a.b" and version "1.0" give "<type>+a.b+1.0+<params>" before hashing.
     */
    @Override
    public String getCacheKey() {
        String requestType = getRequestType();
        String api = getRequestInfo().getApi();
        String version = getRequestInfo().getVersion();
        String paramsString = getParamsCacheString(getRequestInfo().getAsStringParams());
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(requestType)
                .append("+")
                .append(api)
                .append("+")
                .append(version)
                .append("+")
                .append(paramsString);
        return CryptoHelper.getInstance().md5Hex(stringBuilder.toString());
    }

    @Override
    public String toString() {
        return "MWPRequest{" +
                "mApiName='" + getRequestInfo().getApi() + '\'' +
                ", mApiVersion='" + getRequestInfo().getVersion() + '\'' +
                ", mParamDo=" + getRequestInfo().getParam() +
                ", mCall=" + mCall +
                ", isCancel=" + isCancelled() +
                "}\n" + super.toString();
    }
}
