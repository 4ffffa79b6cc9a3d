/*
 * Handles a response delivered as a raw string. It first tries to read the JSON as MGBaseData so
 * that BaseApi can act on token status, then hands the string to ApiRequester.parseResponse and
 * reports the outcome to the shared executor. Failures are wrapped in an ApiResponse and passed to
 * the dispatcher's error handler.
 */
package com.bellano.api;

import android.text.TextUtils;

import com.ixronex.net.AMResponseError;
import com.ixronex.net.ResponseHandler;
import com.google.gson.JsonSyntaxException;
import com.bellano.model.MGBaseData;

class StringResponseHandler extends ResponseHandler<String> {
    private final RequestConfig requestParams;
    private final RequestInfo requestContext;
    private final int executorId;
    private final ApiRequester dispatcher;
    private boolean isPagingEnabled = true;
    private boolean retainOnError = true;
    private StringCallback responseFormat;
    private String netErrorMsg = "";
    private String serverErrorMsg = "";

    StringResponseHandler(int executorId, RequestConfig requestParams, ApiRequester dispatcher, RequestInfo newRequestIBO) {
        this.executorId = executorId;
        this.requestParams = requestParams;
        this.dispatcher = dispatcher;
        this.requestContext = newRequestIBO;
        initFromParams();
    }

    private void initFromParams() {
        isPagingEnabled = requestParams.isShowError();
        retainOnError = requestParams.isShowToast();
        // Request-specific error messages replace the BaseApi defaults only when non-empty.
        netErrorMsg = TextUtils.isEmpty(requestParams.getNetErrorMessage()) ? BaseApi.getInstance().mNetErrorMsg : requestParams.getNetErrorMessage();
        serverErrorMsg = TextUtils.isEmpty(requestParams.getServerErrorMessage()) ? BaseApi.getInstance().mServerErrorMsg : requestParams.getServerErrorMessage();
        responseFormat = requestParams.getStringHandler();
    }

    @Override
    public void onFailure(int code, String msg) {
        // A true result from the executor stops the failure from reaching the dispatcher.
        if (BaseApi.getInstance().getExecutor().onRequestFailed(executorId, false)) {
            return;
        }
        ApiResponse<String> errorResult = new ApiResponse.ResponseBuilder<String>()
                .setStatusCode(code)
                .setMessage(msg)
                .setShowError(isPagingEnabled)
                .setListener(responseFormat)
                .setRequestInfo(requestContext)
                .setNetErrorMessage(netErrorMsg)
                .setServerErrorMessage(serverErrorMsg)
                .build();
        dispatcher.handleError(errorResult);
    }

    @Override
    public void onSuccess(String response) {
        // Parse failures are only logged, so a body that is not valid JSON still goes on to
        // parseResponse.
        try {
            MGBaseData responseModel = BaseApi.getInstance().getGson().fromJson(response, MGBaseData.class);
            // A null body parses to null, which is passed on to handleTokenStatus.
            if (BaseApi.getInstance().handleTokenStatus(responseModel, requestParams)) {
                BaseApi.getInstance().getExecutor().onRequestFinished(executorId);
                return;
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A true result from parseResponse is reported to the executor as a failure; false marks
        // the request finished.
        if (dispatcher.parseResponse(response, isPagingEnabled, responseFormat, requestContext, retainOnError)) {
            BaseApi.getInstance().getExecutor().onRequestFailed(executorId, true);
            return;
        }
        BaseApi.getInstance().getExecutor().onRequestFinished(executorId);
    }

    @Override
    public void onError(AMResponseError error) {
    }
}
