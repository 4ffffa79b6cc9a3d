/*
 * Sends a request with shared extras added, and tries a fallback request when the first one yields
 * no data. The time and location values cached in MceUtils are added before sending: to the URL
 * for HTTP entities, or to the parameter map for MWP entities; MWP entities also get the domain
 * IP. The request reports to a wrapper callback. With data, the wrapper passes the result on.
 * Without data, it reports a recovery event and reruns the caller's callback on the fallback, or
 * reports the failure when there is no HTTP fallback.
 */
package com.brivazo.mce_sdk_android.core;

import android.text.TextUtils;

import com.brivazo.mce_sdk_android.MceError;
import com.brivazo.mce_sdk_android.entity.MCEHttpRequestEntity;
import com.brivazo.mce_sdk_android.entity.MCEMWPRequestEntity;
import com.brivazo.mce_sdk_android.request.BaseRequest;
import com.brivazo.mce_sdk_android.request.RequestResult;
import com.brivazo.mce_sdk_android.request.ResponseCallback;
import com.brivazo.mce_sdk_android.request.ResultCallback;

import java.util.HashMap;
import java.util.Map;

public class MceRequestExecutor {
    private static MceRequestExecutor instance = null;
    private static boolean enabled;

    public static MceRequestExecutor getInstance() {
        if (instance == null) {
            synchronized (MceRequestExecutor.class) {
                if (instance == null) {
                    instance = new MceRequestExecutor();
                }
            }
        }
        return instance;
    }

    public void sendRequest(final BaseRequest request, final BaseRequest fallbackRequest,
                            final ResponseCallback callback) {
        // Without a callback nothing is sent, as there would be nowhere to deliver the result.
        if (callback == null) {
            return;
        }

        if (request == null) {
            final MceError error = new MceError("RequestEntityNull");
            // Errors raised before sending report cached as false.
            callback.onResponse(null, error, false);
            if (callback instanceof ResultCallback) {
                ((ResultCallback) callback).onResponse(RequestResult.ofError(error));
            }
            return;
        }

        // 设置参数 time
        if (!TextUtils.isEmpty(MceUtils.getTimeStamp())) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("time", MceUtils.getTimeStamp());
            if (request instanceof MCEHttpRequestEntity) {
                MCEHttpRequestEntity httpRequest = (MCEHttpRequestEntity) request;
                // The entity's own URL is changed, and an ampersand is always added, so the URL
                // must already carry a query string. For example, a?pid=1 with time 123 becomes
                // a?pid=1&time=123, and sending the same entity again appends a second time
                // parameter.
                httpRequest.setUrl(httpRequest.getUrl() + "&" + MceUtils.buildQuery(params));
            } else if (request instanceof MCEMWPRequestEntity) {
                MCEMWPRequestEntity mwpRequest = (MCEMWPRequestEntity) request;
                // Goes into the entity's live parameter map, which the recovery report below also
                // reads.
                mwpRequest.getParams().putAll(params);
            }
        }

        // 设置参数 location
        if (!TextUtils.isEmpty(MceUtils.getLocationIp())) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("location", MceUtils.getLocationIp());
            if (request instanceof MCEHttpRequestEntity) {
                MCEHttpRequestEntity httpRequest = (MCEHttpRequestEntity) request;
                httpRequest.setUrl(httpRequest.getUrl() + "&" + MceUtils.buildQuery(params));
            } else if (request instanceof MCEMWPRequestEntity) {
                MCEMWPRequestEntity mwpRequest = (MCEMWPRequestEntity) request;
                mwpRequest.getParams().putAll(params);
            }
        }

        // 设置domain_ip，MWP模式下
        if (!TextUtils.isEmpty(MceUtils.getDomainIp())) {
            if (request instanceof MCEMWPRequestEntity) {
                MCEMWPRequestEntity mwpRequest = (MCEMWPRequestEntity) request;
                // HTTP entities ignore the domain IP.
                mwpRequest.setDomainIp(MceUtils.getDomainIp());
            }
        }

        // The wrapper is a ResultCallback, so a request that checks for that type sends both
        // deliveries to it; false marks this as the primary attempt.
        request.request(new ResultCallback() {
            @Override
            public void onResponse(final Map<String, Object> responseData, final MceError error, final boolean cached) {
                // Null data counts as failure. The recovery event is reported, then the fallback
                // runs with the caller's callback and isFallback true, but only if the fallback
                // is an MCEHttpRequestEntity. Otherwise the failure is passed to the caller.
                if (responseData == null) {
                    // 上报兜底事件，然后改走兜底请求
                    if (fallbackRequest != null && fallbackRequest instanceof MCEHttpRequestEntity) {
                        // Any failure while reporting is swallowed, so the fallback still runs.
                        try {
                            if (request instanceof MCEMWPRequestEntity) {
                                Map<String, Object> mwpParameters = new HashMap<String, Object>();
                                // The report carries the MWP api, the version and the parameter
                                // map, including any time or location added above.
                                mwpParameters.put("mwp_api", ((MCEMWPRequestEntity) request).getMWPApi());
                                mwpParameters.put("mwp_version", ((MCEMWPRequestEntity) request).getMWPVersion());
                                mwpParameters.put("mwp_parameter", ((MCEMWPRequestEntity) request).getParams());
                                MceUtils.reportRecovery(false,
                                        ((MCEHttpRequestEntity) fallbackRequest).getUrl(), mwpParameters);
                            } else {
                                MceUtils.reportRecovery(true,
                                        ((MCEHttpRequestEntity) fallbackRequest).getUrl(), null);
                            }
                        } catch (Throwable throwable) {
                            // ignore report exception
                        }

                        // fall back
                        fallbackRequest.request(callback, true);
                    } else {
                        // Without an HTTP fallback, the primary error and cached flag reach the
                        // caller, along with an error RequestResult for ResultCallback callers.
                        callback.onResponse(null, error, cached);
                        if (callback instanceof ResultCallback) {
                            ((ResultCallback) callback).onResponse(RequestResult.ofError(error));
                        }
                    }
                    return;
                }

                // faithfully convey result
                callback.onResponse(responseData, error, cached);
            }

            @Override
            public void onResponse(RequestResult result) {
                // Only results with no error and non-null data are forwarded. Failed results are
                // dropped here, because the map path above already reports the failure or starts
                // the fallback.
                if (result.isSuccess() && result.getData() != null) {
                    if (callback instanceof ResultCallback) {
                        ((ResultCallback) callback).onResponse(result);
                    }
                }
            }
        }, false);
    }
}
