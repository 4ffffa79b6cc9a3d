/*
 * Fetches data for a pid within a group through MceMakeupClient and turns the string result into a
 * JSON Response for the BaseRequest pipeline. asyncCall creates a new client for each call and
 * sends the pid and string params. In the RequestResult callback it builds a success or error
 * Response, which is intercepted, called back and cached. getCacheKey hashes the type, group, pid,
 * CDN flag and params.
 */
package com.brivazo.componentizationframework.core.network.request;

import com.ixronex.utils.CryptoHelper;
import com.brivazo.componentizationframework.core.data.TemplateRequest;
import com.brivazo.componentizationframework.core.network.api.CachePolicy;
import com.brivazo.componentizationframework.core.network.api.RequestType;
import com.brivazo.componentizationframework.core.network.util.JsonUtil;
import com.brivazo.mce_sdk_android.MceError;
import com.brivazo.mce_sdk_android.MceMakeupClient;
import com.brivazo.mce_sdk_android.request.RequestResult;
import com.brivazo.mce_sdk_android.request.ResultCallback;

import java.util.Map;

public class MakeUpRequest extends BaseRequest {

    public MakeUpRequest(String tag, TemplateRequest templateRequest, CachePolicy cachePolicy) {
        super(tag, templateRequest, cachePolicy);
    }

    @Override
    public void asyncCall() {
        long requestInitTime = System.currentTimeMillis();

        interceptRequest();

        String group = getRequestInfo().getGroup();
        String pid = getRequestInfo().getPid();
        Map<String, String> params = getRequestInfo().getAsStringParams();

        // A fresh client is created for each call from the request's group.
        MceMakeupClient mceMakeupClient = new MceMakeupClient(group);
        final long requestStartTime = System.currentTimeMillis();
        mceMakeupClient.makeup(pid, params, new ResultCallback() {
            @Override
            public void onResponse(RequestResult requestResult) {
                long requestEndTime = System.currentTimeMillis();

                logRequestDuration(requestEndTime - requestStartTime);

                Response resp = new Response(MakeUpRequest.this);
                // Success needs both the success flag and non-null data. A success without data is
                // handled as a failure whose message is the error's message or "".
                if (requestResult.isSuccess() && requestResult.getData() != null) {
                    resp.setData(JsonUtil.fromString(requestResult.getData()));
                } else {
                    String message = requestResult.getError() == null
                            ? null
                            : requestResult.getError().getMessage();
                    message = message == null ? "" : message;
                    resp.setMessage(message);
                    resp.setException(new Exception(message));

                    logRequestFailed(message);
                }

                interceptResponse(resp);

                callbackResponse(resp);

                // Reached for both success and failure responses.
                asyncCacheResponse(resp);
            }

            // This overload is left empty; only the RequestResult overload builds a Response.
            @Override
            public void onResponse(Map<String, Object> map, MceError mceError, boolean cached) {

            }
        });

        logRequestInitDuration(requestStartTime - requestInitTime);
    }

    @Override
    public String getRequestType() {
        return RequestType.MAKEUP.getStringValue();
    }

    /**
     * The CDN flag is part of the key, so equal group, pid and params with different flags get
     * distinct keys. For example, group "g", pid "p" and useCdn true give
     * "<type>+g+p+true+<params>" before hashing.
     */
    @Override
    public String getCacheKey() {
        String requestType = getRequestType();
        String group = getRequestInfo().getGroup();
        String pid = getRequestInfo().getPid();
        boolean useCdn = getRequestInfo().isUseCdn();
        String paramsString = getParamsCacheString(getRequestInfo().getAsStringParams());
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(requestType)
                .append("+")
                .append(group)
                .append("+")
                .append(pid)
                .append("+")
                .append(useCdn)
                .append("+")
                .append(paramsString);
        return CryptoHelper.getInstance().md5Hex(stringBuilder.toString());
    }

    @Override
    public String toString() {
        return "MakeUpRequest{" +
                "mGroup='" + getRequestInfo().getGroup() + '\'' +
                ", mPid='" + getRequestInfo().getPid() + '\'' +
                ", mUseCdn=" + getRequestInfo().isUseCdn() +
                ", isCancel=" + isCancelled() +
                "}\n" + super.toString();
    }
}
