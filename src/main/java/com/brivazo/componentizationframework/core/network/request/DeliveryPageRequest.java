/*
 * Fetches one page of content through MceRequestClient. asyncCall runs the request interceptors,
 * then reads group, pid, CDN flag, page number and string params from the request info and sends
 * them. The result callback builds a Response and passes it through the response interceptors, the
 * callback and the cache write, in that order. getCacheKey hashes the same inputs, so identical
 * requests map to the same cache entry.
 */
package com.brivazo.componentizationframework.core.network.request;

import android.text.TextUtils;

import com.brivazo.componentizationframework.core.data.TemplateRequest;
import com.brivazo.componentizationframework.core.network.api.CachePolicy;
import com.brivazo.componentizationframework.core.network.api.IRequestInfo;
import com.brivazo.componentizationframework.core.network.api.RequestType;
import com.brivazo.componentizationframework.core.network.util.JsonUtil;
import com.brivazo.componentizationframework.core.tools.NumberUtil;
import com.brivazo.mce_sdk_android.request.ResultCallback;
import com.brivazo.mce_sdk_android.request.RequestResult;
import com.brivazo.mce_sdk_android.MceRequestClient;
import com.brivazo.mce_sdk_android.MceError;
import com.ixronex.utils.CryptoHelper;

import java.util.Map;

public class DeliveryPageRequest extends BaseRequest {
    private static final String PAGE_KEY = "page";

    public DeliveryPageRequest(String bizDomain, TemplateRequest dtRequest, CachePolicy cachePolicy) {
        super(bizDomain, dtRequest, cachePolicy);
    }

    private String getPage() {
        // The page defaults to "0" when params are null or the page value is missing, empty or not
        // a String.
        String page = "0";

        Map<String, Object> params = getRequestInfo().getParam();
        if (params == null) {
            return page;
        }

        Object obj = params.get(PAGE_KEY);
        if (obj != null && obj instanceof String && !TextUtils.isEmpty((String) obj)) {
            // Parses the string as a float and truncates it, so "3.9" becomes "3". The result is
            // written back into params, so later param reads and cache keys see "3".
            page = String.valueOf((int) NumberUtil.parseFloatSafe((String) obj));
            params.put(PAGE_KEY, page);
        }

        return page;
    }

    @Override
    public void asyncCall() {
        // BEGIN and SEND split the local set-up time from the network wait.
        final long BEGIN = System.currentTimeMillis();

        // interceptRequest
        interceptRequest();

        IRequestInfo requestInfo = getRequestInfo();
        String group = requestInfo.getGroup();
        String id = requestInfo.getPid();
        boolean useCdn = requestInfo.isUseCdn();
        // getPage runs before getAsStringParams, so the normalized page is already in the string
        // params that get sent.
        final String pageNumber = getPage();
        Map<String, String> stringParamsMap = requestInfo.getAsStringParams();

        MceRequestClient mceRequestClient = new MceRequestClient(group);
        final long SEND = System.currentTimeMillis();
        mceRequestClient.getPage(id, useCdn, pageNumber, stringParamsMap, new ResultCallback() {
            @Override
            public void onResponse(RequestResult result) {
                final long RESPONSE = System.currentTimeMillis();
                // RESPONSE - SEND is the network wait alone.
                logRequestDuration(RESPONSE - SEND);

                // The response is changed by the interceptors before the callback sees it. The
                // cache write runs last, so it sees any expiry set on the callback path.
                final Response response = new Response(DeliveryPageRequest.this);
                // On success with non-null data, the data string is parsed as JSON. Otherwise the
                // message comes from the error, or is "" when the error or its message is null,
                // and it is also wrapped in an Exception.
                if (result.isSuccess() && result.getData() != null) {
                    response.setData(JsonUtil.fromString(result.getData()));
                } else {
                    String errorMsg = result.getError() == null ? null : result.getError().getMessage();
                    errorMsg = errorMsg == null ? "" : errorMsg;
                    response.setMessage(errorMsg);
                    response.setException(new Exception(errorMsg));

                    logRequestFailed(errorMsg);
                }

                // interceptResponse
                interceptResponse(response);

                // callbackResponse
                callbackResponse(response);

                // asyncCacheResponse
                asyncCacheResponse(response);
            }

            @Override
            public void onResponse(Map<String, Object> map, MceError mceError, boolean cached) {
                // not used
            }
        });

        // Logged after getPage has been called on the client. The reported value also includes the
        // constructor's time.
        logRequestInitDuration(SEND - BEGIN);
    }

    @Override
    public String getRequestType() {
        return RequestType.DELIVERY_PAGING.getStringValue();
    }

    @Override
    public String getCacheKey() {
        StringBuilder sb = new StringBuilder();
        // Joins type, group, pid, useCdn, page and sorted params with "+". With placeholder values
        // that gives T+G+P+true+2+a=1,b=2, and the key is the MD5 hex of that string.
        final String CONCAT = "+";

        // type+group+pid+useCdn+page+params
        String type = getRequestType();
        String group = getRequestInfo().getGroup();
        String id = getRequestInfo().getPid();
        boolean useCdn = getRequestInfo().isUseCdn();
        // Calls getPage, which normalizes params the same way asyncCall does, so the key matches
        // what is sent.
        String page = getPage();
        String params = getParamsCacheString(getRequestInfo().getAsStringParams());
        sb.append(type)
                .append(CONCAT)
                .append(group)
                .append(CONCAT)
                .append(id)
                .append(CONCAT)
                .append(useCdn)
                .append(CONCAT)
                .append(page)
                .append(CONCAT)
                .append(params);
        return CryptoHelper.getInstance().md5Hex(sb.toString());
    }

    @Override
    public String toString() {
        // Calls getPage, which can rewrite the page param.
        return "DeliveryPageRequest{" +
                "mParams=" + getRequestInfo().getAsStringParams() +
                ", mUseCDN=" + getRequestInfo().isUseCdn() +
                ", mPid='" + getRequestInfo().getPid() + '\'' +
                ", mPage='" + getPage() + '\'' +
                ", isCancel=" + isCancelled() + '}' + " \n" +
                super.toString();
    }
}
