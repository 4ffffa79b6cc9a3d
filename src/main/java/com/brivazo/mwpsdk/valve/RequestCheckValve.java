/*
 * Installs a fresh empty response on the context, then validates the request. A null request, one
 * failing isLegalRequest, or a missing network property fills that response with a build-request
 * error and resumes the flow instead of proceeding. Only a request that passes all three checks
 * proceeds.
 */
package com.brivazo.mwpsdk.valve;

import com.brivazo.mwpsdk.RemoteContextImpl;
import com.brivazo.mwpsdk.domain.MWPRequest;
import com.brivazo.mwpsdk.domain.MWPResponse;
import com.brivazo.mwpsdk.util.ErrorCode;
import com.brivazo.wtpipeline.LabeledFlow;

/**
 * Check the request whether valid.
 * <p/>
 * Build a new response for current remote context.
 */
public class RequestCheckValve extends DispatchLogValve {
    @Override
    public void handle(LabeledFlow flow) {
        super.handle(flow);
        RemoteContextImpl remoteContext = getRemoteContext(flow);
        MWPRequest request = remoteContext.currentRequest();
        // Created before any check, so every exit path, including each error, leaves a non-null
        // response on the context.
        MWPResponse response = MWPResponse.apiAndVersion(null, null);
        remoteContext.setCurrentResponse(response);

        if (request == null) {
            response.error(ErrorCode.FAIL_SDK_BUILD_REQUEST_ERROR, "Request is null.");
            flow.resume();
            return;
        }

        if (!request.isLegalRequest()) {
            // The error payload still names the call with the request's API name and version, even
            // if one of them is the missing value.
            response.getPayload().setApi(request.getApiName());
            response.getPayload().setV(request.getVersion());
            response.error(
                    ErrorCode.FAIL_SDK_BUILD_REQUEST_ERROR,
                    "Request is not legal. Name or version is null.");
            flow.resume();
            return;
        }

        if (remoteContext.getNetworkProperty() == null) {
            response.error(ErrorCode.FAIL_SDK_BUILD_REQUEST_ERROR,
                    "Request netWorkProperty is invalid.");
            flow.resume();
            return;
        }

        flow.proceed();
    }
}
