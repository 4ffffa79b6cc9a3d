/*
 * Sends several api/version calls as one DSL request through EasyRemote and delivers the "data"
 * part of the combined reply as a single Response. asyncCall converts the request's IDslParam list
 * into an SDK DslParam and attaches an observer for each entry that names an observer key. It then
 * runs the call asynchronously, and the observers and the final callback all write into one shared
 * Response object. The result, success or failure, is intercepted, called back and cached in that
 * order. The cache key adds a description of every non-null DSL entry to the api, version and
 * params.
 */
package com.brivazo.componentizationframework.core.network.request;

import android.text.TextUtils;

import com.ixronex.utils.CryptoHelper;
import com.google.gson.JsonElement;
import com.brivazo.componentizationframework.core.data.TemplateRequest;
import com.brivazo.componentizationframework.core.network.api.CachePolicy;
import com.brivazo.componentizationframework.core.network.api.IDslParam;
import com.brivazo.componentizationframework.core.network.api.RequestType;
import com.brivazo.componentizationframework.core.network.util.JsonUtil;
import com.brivazo.mwpsdk.api.EasyRemote;
import com.brivazo.mwpsdk.api.IDslBuild;
import com.brivazo.mwpsdk.api.IDslCall;
import com.brivazo.mwpsdk.api.IDslCallback;
import com.brivazo.mwpsdk.api.IDslObserver;
import com.brivazo.mwpsdk.api.IRemoteContext;
import com.brivazo.mwpsdk.api.IRemoteResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MWPDslRequest extends MWPRequest {

    public MWPDslRequest(String tag, TemplateRequest templateRequest, CachePolicy cachePolicy) {
        super(tag, templateRequest, cachePolicy);
    }

    /**
     * Returns null only for a null list. Null entries and entries with an empty api or version are
     * dropped, so an empty or fully filtered list still yields a built DslParam with no entries. A
     * null param map becomes an empty map so the SDK always receives a map.
     */
    private com.brivazo.mwpsdk.api.DslParam buildDslParam(List<IDslParam> IDslParamList) {
        if (IDslParamList == null) {
            return null;
        }

        com.brivazo.mwpsdk.api.DslParam.Builder builder = new com.brivazo.mwpsdk.api.DslParam.Builder();
        for (IDslParam dslParam : IDslParamList) {
            if (dslParam == null) {
                continue;
            }
            if (TextUtils.isEmpty(dslParam.getApi()) || TextUtils.isEmpty(dslParam.getVersion())) {
                continue;
            }

            Map<String, Object> param = dslParam.getParam() != null
                    ? dslParam.getParam()
                    : new HashMap<String, Object>();
            builder.addParam(dslParam.getApi(), dslParam.getVersion(), param);
        }
        return builder.build();
    }

    @Override
    public void asyncCall() {
        long requestInitTime = System.currentTimeMillis();

        interceptRequest();

        String api = getRequestInfo().getApi();
        String version = getRequestInfo().getVersion();
        List<IDslParam> dslParams = getRequestInfo().getDslParam();

        IDslBuild dslBuilder = EasyRemote.getDSL().apiAndVersionIs(api, version);
        final com.brivazo.mwpsdk.api.DslParam dslParam = buildDslParam(dslParams);

        // Reached when the info's DSL list is null; the error Response is intercepted and called
        // back but not cached, and no network call is made.
        if (dslParam == null) {
            Response response = new Response(MWPDslRequest.this);
            response.setException(new Exception("build DSL param error"));
            interceptResponse(response);
            callbackResponse(response);
            return;
        }

        // Final and created before the call, so observer callbacks and onCompleted write
        // attributes and data onto the same object.
        final Response jsonResponse = new Response(MWPDslRequest.this);

        dslBuilder.parameterIs(dslParam);
        IDslCall cps = dslBuilder.newCall();

        if (dslParams != null && dslParams.size() > 0) {
            for (IDslParam dslParamItem : dslParams) {
                if (dslParamItem == null) {
                    continue;
                }
                // Entries without an observer key get no observer and so add no attribute to the
                // Response.
                if (dslParamItem.getObserverKey() != null) {
                    final String observerKey = dslParamItem.getObserverKey();
                    cps.addObserver(observerKey, new IDslObserver() {
                        @Override
                        public void call(IRemoteResponse response) {
                            // Stores an Exception carrying the sub-response message under the
                            // observer key when that sub-call reports failure; a success or a null
                            // response stores null. For example, key "price" with a failed
                            // sub-call yields the attribute price -> Exception(msg).
                            jsonResponse.putAttribute(observerKey, response != null && !response.isApiSuccess()
                                    ? new Exception(response.getMsg())
                                    : null);
                        }
                    });
                }
            }
        }

        final long requestStartTime = System.currentTimeMillis();
        cps.async(new IDslCallback() {
            @Override
            public void onCompleted(IRemoteContext iRemoteContext, IRemoteResponse response) {
                final long requestEndTime = System.currentTimeMillis();

                logRequestDuration(requestEndTime - requestStartTime);

                if (response != null && response.isApiSuccess()) {
                    // The raw bytes are parsed and only the top-level "data" element is kept as
                    // the Response data.
                    JsonElement json = JsonUtil.fromStringBytes(response.getRawBytes());
                    JsonElement data = JsonUtil.getElement(json, "data");
                    jsonResponse.setData(data);
                } else {
                    // A null response or null message leaves both the Response message and the
                    // exception message null; no empty-string default is applied here.
                    String message = response == null
                            ? null
                            : response.getMsg();
                    jsonResponse.setMessage(message);
                    jsonResponse.setException(new Exception(message));

                    logRequestFailed(message);
                }

                interceptResponse(jsonResponse);

                callbackResponse(jsonResponse);

                asyncCacheResponse(jsonResponse);
            }
        });

        // Covers interception, DSL building and observer setup, measured just before the async
        // call is dispatched.
        logRequestInitDuration(requestStartTime - requestInitTime);
    }

    @Override
    public String getRequestType() {
        return RequestType.MWP_DSL.getStringValue();
    }

    /**
     * Same "+"-joined, hashed shape as MWPRequest with the DSL description appended, so two
     * requests with equal api, version and params but different DSL entries get different keys.
     */
    @Override
    public String getCacheKey() {
        String requestType = getRequestType();
        String api = getRequestInfo().getApi();
        String version = getRequestInfo().getVersion();
        String paramsString = getParamsCacheString(getRequestInfo().getAsStringParams());
        String dslParamsString = getDslParamsCacheString();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(requestType)
                .append("+")
                .append(api)
                .append("+")
                .append(version)
                .append("+")
                .append(paramsString)
                .append("+")
                .append(dslParamsString);
        return CryptoHelper.getInstance().md5Hex(stringBuilder.toString());
    }

    private String getDslParamsCacheString() {
        List<IDslParam> dslParams = getRequestInfo().getDslParam();
        if (dslParams == null || dslParams.isEmpty()) {
            return "";
        }

        StringBuilder stringBuilder = new StringBuilder();
        for (IDslParam dslParam : dslParams) {
            if (dslParam == null) {
                continue;
            }
            stringBuilder.append("[")
                    .append(dslParam.getApi())
                    .append("@")
                    .append(dslParam.getVersion())
                    .append(":")
                    .append(getParamsCacheString(dslParam.getAsStringParams()))
                    .append("];");
        }

        return stringBuilder.toString();
    }

    /**
     * Prints this class's fields, then appends MWPRequest's toString, which in turn appends its
     * parent's.
     */
    @Override
    public String toString() {
        return "MWPDslRequest{" +
                "mDslParams=" + getRequestInfo().getDslParam() +
                ", isCancelled=" + isCancelled() +
                "}\n" + super.toString();
    }
}
