/*
 * Receives a typed response model for one request and wraps it, or its failure, in an ApiResponse
 * for the ApiRequester. It then tells the shared executor whether the request finished or failed.
 * Settings are copied from the RequestConfig once, in the constructor. On a success the dispatcher
 * does not reject, the model is also written to CacheManager2 under the cache key when the
 * request's cache mode is 0.
 */
package com.bellano.api;

import android.content.Context;
import android.text.TextUtils;

import com.ixronex.net.AMResponseError;
import com.ixronex.net.ResponseHandler;
import com.bellano.model.MGBaseData;

class ObjectResponseHandler<T extends MGBaseData> extends ResponseHandler<T> {
    private final RequestInfo requestContext;
    private final RequestConfig requestParams;
    private final Class<T> dataClass;
    private final String cacheKey;
    /**
     * Identifies this request to the executor in each finish or failure call.
     */
    private final int executorId;
    private final ApiRequester dispatcher;
    private Context context;
    private boolean isFirstPage = true;
    private boolean isPagingEnabled = true;
    private boolean retainOnError = true;
    private boolean forceCache = false;
    private ModelResponseListener<T> cacheSettings;
    private com.brivazo.fulltank.FulltankCallback<T> dataStore;
    private String netErrorMsg = "";
    private String serverErrorMsg = "";

    ObjectResponseHandler(Context context, int executorId, RequestConfig requestParams, Class<T> dataClass, ApiRequester dispatcher, RequestInfo newRequestIBO, String cacheKey) {
        this.context = context;
        this.executorId = executorId;
        this.requestParams = requestParams;
        this.dataClass = dataClass;
        this.dispatcher = dispatcher;
        this.requestContext = newRequestIBO;
        this.cacheKey = cacheKey;
        initFromParams();
    }

    private void initFromParams() {
        isFirstPage = requestParams.getCacheMode() == 0;
        // isPagingEnabled takes the show-error flag and retainOnError the show-toast flag; both go
        // into each ApiResponse.
        isPagingEnabled = requestParams.isShowError();
        retainOnError = requestParams.isShowToast();
        forceCache = requestParams.isUseCache();
        // Request-specific error messages override the BaseApi defaults only when non-empty.
        netErrorMsg = TextUtils.isEmpty(requestParams.getNetErrorMessage()) ? BaseApi.getInstance().mNetErrorMsg : requestParams.getNetErrorMessage();
        serverErrorMsg = TextUtils.isEmpty(requestParams.getServerErrorMessage()) ? BaseApi.getInstance().mServerErrorMsg : requestParams.getServerErrorMessage();
        // The listener is forwarded into every ApiResponse; the converter is used only as a
        // non-null condition for caching.
        cacheSettings = (ModelResponseListener<T>) requestParams.getListener();
        dataStore = (com.brivazo.fulltank.FulltankCallback<T>) requestParams.getDataConverter();
    }

    @Override
    public void onFailure(int code, String msg) {
        // When the executor's onRequestFailed returns true, the failure is not delivered to the
        // dispatcher.
        if (BaseApi.getInstance().getExecutor().onRequestFailed(executorId, false)) {
            return;
        }
        ApiResponse<T> errorResult = new ApiResponse.ResponseBuilder<T>()
                .setStatusCode(code)
                .setMessage(msg)
                .setShowError(isPagingEnabled)
                .setListener(cacheSettings)
                .setRequestInfo(requestContext)
                .setNetErrorMessage(netErrorMsg)
                .setServerErrorMessage(serverErrorMsg)
                .build();
        dispatcher.handleError(errorResult);
    }

    @Override
    public void onSuccess(T response) {
        // Token status is checked first; when BaseApi handles it, the request is marked finished
        // and nothing is delivered.
        if (BaseApi.getInstance().handleTokenStatus(response, requestParams)) {
            BaseApi.getInstance().getExecutor().onRequestFinished(executorId);
            return;
        }
        ApiResponse.ResponseBuilder<T> result = new ApiResponse.ResponseBuilder<T>()
                .setData(response)
                .setShowError(isPagingEnabled)
                .setListener(cacheSettings)
                .setRequestInfo(requestContext)
                .setShowToast(retainOnError)
                .setNetErrorMessage(netErrorMsg)
                .setServerErrorMessage(serverErrorMsg);
        // Status code and message come from the body's status block; without one they stay at the
        // builder's defaults.
        if (response != null && response.status != null) {
            result.setStatusCode(response.status.code);
            result.setMessage(response.status.msg);
        }
        ApiResponse<T> parsedBody = result.build();

        // When the dispatcher returns true, the executor is told the request failed and the
        // response is not cached.
        if (dispatcher.handleSuccess(parsedBody)) {
            BaseApi.getInstance().getExecutor().onRequestFailed(executorId, true);
            return;
        }
        // Example: cache mode 0, a converter set, caching enabled for the key and checkData
        // passing leads to saveCache; if any one fails, the write is skipped but the request still
        // finishes.
        if (isFirstPage && dataStore != null && CacheManager2.getInstance(context).isCacheEnabled(cacheKey)) {
            if (BaseApi.checkData(response)) {
                CacheManager2.getInstance(context).saveCache(cacheKey, response, dataClass, executorId, forceCache);
            }
        }
        BaseApi.getInstance().getExecutor().onRequestFinished(executorId);
    }

    @Override
    public void onError(AMResponseError error) {
    }
}
