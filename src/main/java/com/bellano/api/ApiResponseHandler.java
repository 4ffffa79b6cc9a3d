/*
 * Turns the network layer's string callbacks for one request into ApiResponse objects for an
 * ApiRequester. The constructor reads its RequestConfig once: the error flags, the error messages
 * with BaseApi defaults for empty ones, the interceptor and the cacheable flag. When a request is
 * cacheable and has an interceptor, raw results go straight to that interceptor. Otherwise
 * successes are parsed as MGBaseData, checked for token status and passed with their status code
 * and message to handleSuccess, while failures go to handleError.
 */
package com.bellano.api;

import android.text.TextUtils;

import com.ixronex.net.AMResponseError;
import com.ixronex.net.ResponseHandler;
import com.google.gson.JsonSyntaxException;
import com.bellano.model.MGBaseData;

class ApiResponseHandler extends ResponseHandler<String>{
    private final int requestId;
    private final RequestConfig config;
    private final ApiRequester callback;

    private StringResponseListener responseListener;
    private boolean showError;
    private boolean showToast;

    private String netErrorMessage;
    private String serverErrorMessage;

    private final RequestInfo responseSink;

    private boolean cacheable;

    ApiResponseHandler(int id, RequestConfig config, ApiRequester stringResponseCallback,
            RequestInfo responseSink) {
        showError = true;
        showToast = true;

        netErrorMessage = "";
        serverErrorMessage = "";

        cacheable = false;
        requestId = id;
        this.config = config;
        this.callback = stringResponseCallback;
        this.responseSink = responseSink;

        applyConfig();
    }

    private void applyConfig() {
        showError = config.isShowError();
        showToast = config.isShowToast();

        // An empty message in the config falls back to BaseApi's shared default; the builder's
        // setters later ignore empty text, so an empty default ends up as "".
        netErrorMessage = TextUtils.isEmpty(config.getNetErrorMessage()) ?
                BaseApi.getInstance().mNetErrorMsg : config.getNetErrorMessage();
        serverErrorMessage = TextUtils.isEmpty(config.getServerErrorMessage()) ?
                BaseApi.getInstance().mServerErrorMsg : config.getServerErrorMessage();

        responseListener = config.getRequestInterceptor();
        cacheable = config.isCacheable();
    }

    @Override
    public void onFailure(int status, String errorMessage) {
        if (cacheable && responseListener != null) {
            responseListener.onFailure(status, errorMessage);
            return;
        }
        // showToast isn't set here, so failure responses keep the builder default of true.
        ApiResponse.ResponseBuilder responseBuilder = new ApiResponse.ResponseBuilder<>()
                .setStatusCode(status)
                .setMessage(errorMessage)
                .setShowError(showError)
                .setListener(responseListener)
                .setRequestInfo(responseSink)
                .setNetErrorMessage(netErrorMessage)
                .setServerErrorMessage(serverErrorMessage);

        callback.handleError(responseBuilder.build());
    }

    @Override
    public void onSuccess(final String response) {
        // Stays null when parsing fails; the response is then still delivered as a success with
        // status code 0 and an empty message.
        MGBaseData data = null;
        if (cacheable && responseListener != null) {
            responseListener.onSuccess(response);
            return;
        } else {
            try {
                data = BaseApi.getInstance().getGson().fromJson(response, MGBaseData.class);
                // When BaseApi takes over the token status, the request is suspended by id, and
                // neither the requester nor the interceptor hears about this response.
                if (BaseApi.getInstance().handleTokenStatus(data, config)) {
                    // token status was taken over; hold this request
                    BaseApi.getInstance().getExecutor().suspendRequest(requestId);

                    return;
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        ApiResponse.ResponseBuilder responseBuilder = new ApiResponse.ResponseBuilder<>()
                .setData(data)
                .setShowError(showError)
                .setShowToast(showToast)
                .setRequestInfo(responseSink)
                .setNetErrorMessage(netErrorMessage)
                .setServerErrorMessage(serverErrorMessage)
                .setListener(new ModelResponseListener<MGBaseData>() {
                    @Override
                    public void onSuccess(MGBaseData mgBaseData) {
                        if (responseListener != null) {
                            // The interceptor receives the raw response string, not the parsed
                            // model passed to this method.
                            responseListener.onSuccess(response);
                        }
                    }

                    @Override
                    public void onFailure(int status, String msg) {
                        if (responseListener != null) {
                            responseListener.onFailure(status, msg);
                        }
                    }
                });
        // The status code and message come from the body's status object; without one they stay 0
        // and "".
        if (data != null && data.status != null) {
            responseBuilder.setStatusCode(data.status.code);
            responseBuilder.setMessage(data.status.msg);
        }

        callback.handleSuccess(responseBuilder.build());
    }

    @Override
    public void onError(AMResponseError amResponseError) {
    }
}
