/*
 * Turns API responses into callback calls, error toasts and analytics events. parseResponse parses
 * raw JSON text into an ApiResponse and passes it to handleSuccess, or to handleError when the
 * text will not parse. handleSuccess hands the status code to dispatchResult, which picks one
 * outcome: success, failure, silent consumption, or a temporary path block. Unless a code is
 * consumed, both paths end in reportStats, which fills the shared RequestInfo and sends one
 * BaseEvent2 through LegacyAnalytics. Error text comes from the response first, then the
 * constructor defaults, then string resources.
 */
package com.bellano.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.ixronex.utils.LogUtils;
import com.ixronex.utils.MGInfo;
import com.bellano.debug.MessageHandler;
import com.bellano.dns.HttpDnsManager;
import com.brivazo.mgacra.MGACRA;
import com.brivazo.utils.LegacyAnalytics;
import com.brivazo.vegetaglass.BaseEvent2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiRequestHandler implements ApiRequester {
    private String netErrorMessage = "";
    private String serverErrorMessage = "";
    /**
     * Set from RequestInfo.blockPath on a 4023 response. A delayed main-looper task resets it to
     * null about 5 seconds later, unless a newer 4023 has replaced it by then.
     */
    private String blockRequestPath = null;
    /**
     * Bumped on each 4023 so that only the newest delayed reset clears blockRequestPath. For
     * example, blocks at 0 s and 3 s get seq 1 and 2. The reset at 5 s sees 1 != 2 and does
     * nothing, and the reset at 8 s clears the path.
     */
    private int blockRequestSeq = 0;
    private Context context;

    /**
     * Empty strings here make the handlers fall back to the net_err, server_err or server_new_err
     * resources when a toast is shown.
     */
    public ApiRequestHandler(Context context, String netErrorMessage, String serverErrorMessage) {
        this.context = context;
        this.netErrorMessage = netErrorMessage;
        this.serverErrorMessage = serverErrorMessage;
    }

    /**
     * Returns true only for code 4021, which skips the callback and the stats. Every other code
     * returns false after calling the callback, if any, and reportStats. Codes 1001, 9998 and 1062
     * call onSuccess(data), and all others call onFailure(code, message). For example, 1022
     * refreshes the sign when the conditions hold and still ends in onFailure(1022, message).
     */
    private <T> boolean dispatchResult(int code, String message, T data, boolean showError, ApiCallback<T> callback, RequestInfo requestInfo, boolean showToast, String fallbackMessage) {
        boolean success = false;
        boolean consumed = false;
        // Any code other than these three is a failure. The nested branches below only choose the
        // side effect: sign refresh, consume, block or toast.
        if(code != 1001 && code != 9998 && code != 1062) {
            // Code 44444 and codes that ApiUtils counts as HTTP errors ignore the server message
            // and get the generic server error toast.
            if(code != 44444 && !ApiUtils.isHttpErrorCode(code)) {
                // The sign is refreshed only when logged in and showToast is set. Otherwise 1022
                // falls to the showError toast branch.
                if(code == 1022 && BaseApi.getInstance().isLogin() && showToast) {
                    BaseApi.getInstance().refreshSign();
                } else if(code == 4021) {
                    // Consumed: no toast, no callback and no reportStats.
                    consumed = true;
                } else if(code == 4023 && requestInfo != null && !TextUtils.isEmpty(requestInfo.blockPath)) {
                    this.blockRequestPath = requestInfo.blockPath;
                    // Captures this block's sequence number so the delayed task can tell whether
                    // it is still the newest block.
                    final int seq = ++this.blockRequestSeq;
                    if(!TextUtils.isEmpty(message)) {
                        // This toast is shown even when showError is false.
                        MessageHandler.makeToast(this.context, message, Toast.LENGTH_SHORT).show();
                    }

                    Log.d("BaseApi", new StringBuilder().append("add blocking request path, mBlockRequestPath = ").append(this.blockRequestPath == null?"null":this.blockRequestPath).toString());
                    (new Handler(Looper.getMainLooper())).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // A later 4023 has bumped the counter, so its own delayed task will
                            // clear the path.
                            if(seq != blockRequestSeq) {
                                return;
                            }
                            blockRequestPath = null;
                            Log.d("BaseApi", new StringBuilder().append("cancel blocking request path, mBlockRequestPath = ").append(blockRequestPath == null ? "null" : blockRequestPath).toString());
                        }
                    }, 5000L);
                } else if(showError) {
                    // Toast text priority is the server message, then fallbackMessage, then
                    // server_new_err formatted with the code. For example, code 1500 with no texts
                    // puts "1500" into that resource's format.
                    if(!TextUtils.isEmpty(message)) {
                        MessageHandler.makeToast(context, message, Toast.LENGTH_LONG).show();
                    } else if(!TextUtils.isEmpty(fallbackMessage)) {
                        MessageHandler.makeToast(context, fallbackMessage, Toast.LENGTH_LONG).show();
                    } else {
                        String formatted = String.format(context.getResources().getString(ResourceIds.StringIds.server_new_err), new Object[]{String.valueOf(code)});
                        MessageHandler.makeToast(context, formatted, Toast.LENGTH_LONG).show();
                    }
                }
            } else if(showError) {
                // The server message is not used here. The toast shows fallbackMessage, or the
                // server_err resource when fallbackMessage is empty.
                if(!TextUtils.isEmpty(fallbackMessage)) {
                    MessageHandler.makeToast(this.context, fallbackMessage, Toast.LENGTH_LONG).show();
                } else {
                    MessageHandler.makeToast(this.context, ResourceIds.StringIds.server_err, Toast.LENGTH_LONG).show();
                }
            }
        } else {
            success = true;
        }

        if(consumed) {
            return true;
        } else {
            if(callback != null) {
                if(success) {
                    // Only NullPointerException, IndexOutOfBoundsException and BadTokenException
                    // from onSuccess are caught. With LogUtils.enabled they are rethrown.
                    // Otherwise they go to MGACRA and are printed, so reportStats below still
                    // runs.
                    try {
                        callback.onSuccess(data);
                    } catch (NullPointerException e) {
                        if (LogUtils.enabled){
                            throw e;
                        }else {
                            MGACRA.sendCatchCrash(e);
                            e.printStackTrace();
                        }
                    } catch (IndexOutOfBoundsException e1) {
                        if (LogUtils.enabled) {
                            throw e1;
                        } else {
                            MGACRA.sendCatchCrash(e1);
                            e1.printStackTrace();
                        }
                    } catch (WindowManager.BadTokenException e2) {
                        if (LogUtils.enabled) {
                            throw e2;
                        } else {
                            MGACRA.sendCatchCrash(e2);
                            e2.printStackTrace();
                        }
                    }
                } else {
                    callback.onFailure(code, message);
                }
            }

            // An empty or null message is reported as the literal "null", so errorDetail never
            // arrives empty.
            this.reportStats(requestInfo, code, TextUtils.isEmpty(message) ? "null" : message);
            return false;
        }
    }

    @Override
    @Deprecated
    public boolean parseResponse(String response, boolean showError, StringCallback callback, RequestInfo requestInfo, boolean showToast) {
        JSONObject json = null;
        boolean handled = false;
        if(response == null) {
            response = "";
        }

        try {
            json = new JSONObject(response);
        } catch (JSONException e) {
            Log.d("BaseApi", "Unpack response exception: ", e);
        }

        // Fallback texts are resolved here and put into the ApiResponse, so the handlers prefer
        // them over the instance fields.
        String serverError;
        if(!TextUtils.isEmpty(this.serverErrorMessage)) {
            serverError = this.serverErrorMessage;
        } else {
            serverError = this.context.getResources().getString(ResourceIds.StringIds.server_err);
        }

        String netError;
        if(!TextUtils.isEmpty(this.netErrorMessage)) {
            netError = this.netErrorMessage;
        } else {
            netError = this.context.getResources().getString(ResourceIds.StringIds.net_err);
        }

        if(json != null) {
            JSONObject status = json.optJSONObject("status");
            // A missing status object or code gives 0, which dispatchResult treats as a failure.
            int statusCode = 0;
            if(status != null) {
                statusCode = status.optInt("code", 0);
            }

            String statusMessage = "";
            if(status != null) {
                statusMessage = status.optString("msg", "");
            }

            // optString turns a nested object or array into its JSON text and a missing key into
            // "". Data is therefore never null, and handleSuccess always dispatches the real
            // status code.
            Object result = json.optString("result", "");
            ApiResponse apiResponse = (new ApiResponse.ResponseBuilder()).setStatusCode(statusCode).setMessage(statusMessage).setData(result).setShowError(showError).setShowToast(showToast).setRequestInfo(requestInfo).setNetErrorMessage(netError).setServerErrorMessage(serverError).setListener(callback).build();
            handled = this.handleSuccess(apiResponse);
        } else {
            // Unparsable text is passed on as status 200 with the raw text as the message.
            // handleError treats that as a parse error and reports it as "ParseError".
            ApiResponse<String> apiResponse = (new ApiResponse.ResponseBuilder<String>()).setStatusCode(200).setMessage(response).setShowError(showError).setListener(callback).setRequestInfo(requestInfo).setNetErrorMessage(netError).setServerErrorMessage(serverError).build();
            this.handleError(apiResponse);
        }

        return handled;
    }

    /**
     * Copies the result code and detail into requestInfo, builds an extras map and sends one
     * BaseEvent2, unless NetworkChecker takes over the report. Does nothing without a RequestInfo.
     */
    private void reportStats(RequestInfo requestInfo, int resultCode, String errorDetail) {
        if (requestInfo == null) {
            return;
        }

        // Read once and used for both the timeout event and the record.
        int connectivityType = BaseApi.getInstance().getConnectivityType();
        boolean connected = MGInfo.isNetworkConnected();
        requestInfo.resultCode = resultCode;
        requestInfo.errorDetail = errorDetail;
        HashMap<String, Object> extras = new HashMap<String, Object>();
        extras.put("caller", "php");
        if (!BaseApi.getInstance().useLegacyModeNetworkStack()) {
            extras.put("feature", "chromium");
        }

        // Elapsed time in whatever units the network code stored in startTime and endTime.
        extras.put("responsetime_total", requestInfo.endTime - requestInfo.startTime);
        // httpDnsType starts at -1, so these keys appear only when the network code has set it.
        if (-1 != requestInfo.httpDnsType) {
            extras.put("HTTPDNS-TYPE", requestInfo.httpDnsType);
            extras.put("httpdns_host", requestInfo.httpDnsHost == null ? "" : requestInfo.httpDnsHost);
            extras.put("httpdns_ip", requestInfo.httpDnsIp == null ? "" : requestInfo.httpDnsIp);
        }

        // Status 0 (no HTTP status) or any 4xx adds DNS details. The DNS dump also needs HTTP DNS
        // to have been used, a connection, and confirmed support.
        if ((requestInfo.statusCode >= 400 && requestInfo.statusCode < 500) || requestInfo.statusCode == 0) {
            extras.put("internal", requestInfo.internalError ? true : false);
            extras.put("httpdns", requestInfo.httpDnsUsed ? "1" : "0");
            if (requestInfo.httpDnsUsed && connected && HttpDnsSupportChecker.getInstance().isSupported()) {
                extras.put("DNSdump", HttpDnsManager.getInstance(this.context).dump());
            }
        }

        // Headers are recorded for status 0, HTTP error codes, and a 200 whose body failed to
        // parse (handleError passes "ParseError" in that case).
        if (0 == requestInfo.statusCode
                || ApiUtils.isHttpErrorCode(requestInfo.statusCode)
                || (200 == requestInfo.statusCode && "ParseError".equals(errorDetail))) {

            Map<String, String> headers = requestInfo.requestHeaders;
            String host;
            // Null or empty header maps add no keys.
            if (null != headers && headers.size() > 0) {
                host = headers.get("Host");
                extras.put("reqHost", host == null ? "" : host);
            }

            headers = requestInfo.responseHeaders;
            if (null != headers && headers.size() > 0) {
                String server = headers.get("Server");
                String zServer = headers.get("Z-Server");
                String zProxy = headers.get("Z-Proxy");
                String backend = headers.get("Backend");
                extras.put("server", server == null ? "" : server);
                extras.put("zServer", zServer == null ? "" : zServer);
                extras.put("zProxy", zProxy == null ? "" : zProxy);
                extras.put("backend", backend == null ? "" : backend);
            }
        }

        // Status 0 is filed under successChannel together with 200. Every other status uses
        // failChannel.
        if (200 == requestInfo.statusCode || 0 == requestInfo.statusCode) {
            requestInfo.channel = requestInfo.successChannel;
        } else {
            requestInfo.channel = requestInfo.failChannel;
        }

        if (resultCode == 4019) {
            LegacyAnalytics.getInstance().trackEvent("91120");
        }

        if (errorDetail != null) {
            // Timeouts are detected from the text: either of two network-stack error names, or
            // exactly "TimeoutError". The extra event carries elapsed time and connectivity type
            // as strings.
            if (errorDetail.contains("net::ERR_CONNECTION_TIMED_OUT") || errorDetail.contains("net::ERR_TIMED_OUT") || errorDetail.equals("TimeoutError")) {
                HashMap<String, Object> timeoutParams = new HashMap<String, Object>();
                timeoutParams.put("time", String.valueOf(requestInfo.endTime - requestInfo.startTime));
                timeoutParams.put("type", String.valueOf(connectivityType));
                LegacyAnalytics.getInstance().trackEventWithParams("22100", timeoutParams);
            }
        }

        // Prefers responseTag, which handleError sets for status 0. Otherwise the result code is
        // used as text, e.g. 4023 becomes "4023".
        requestInfo.requestId = TextUtils.isEmpty(requestInfo.responseTag) ? String.valueOf(requestInfo.resultCode) : requestInfo.responseTag;
        requestInfo.connectivityType = connectivityType;
        // The connect flag is sent only for non-200 statuses.
        if (200 != requestInfo.statusCode) {
            extras.put("connect", connected ? true : false);
        }

        // For status 0 while connected, NetworkChecker may take the report. A true return means it
        // did, and the BaseEvent2 below is skipped.
        if (0 == requestInfo.statusCode && connected) {
            if (NetworkChecker.getInstance().reportNetworkStatus(requestInfo, extras)) {
                return;
            }
        }

        BaseEvent2 event = BaseEvent2.createLegacy(requestInfo.channel, requestInfo.statusCode, requestInfo.readTime, requestInfo.writeTime, requestInfo.errorCount, requestInfo.errorType, requestInfo.requestId, requestInfo.errorDetail, requestInfo.connectivityType, extras);
        LegacyAnalytics.getInstance().onEvent(event);
    }

    @Override
    public <T> boolean handleSuccess(ApiResponse<T> response) {
        boolean handled = false;
        if(response != null) {
            T data = response.getData();
            int statusCode = response.getStatusCode();
            String message = response.getMessage();
            boolean showError = response.isShowError();
            ApiCallback<T> callback = response.getListener();
            RequestInfo requestInfo = response.getRequestInfo();
            boolean showToast = response.isShowToast();
            String serverError;
            if(TextUtils.isEmpty(response.getServerErrorMessage())) {
                serverError = this.serverErrorMessage;
            } else {
                serverError = response.getServerErrorMessage();
            }

            if(data != null) {
                handled = this.dispatchResult(statusCode, message, data, showError, callback, requestInfo, showToast, serverError);
            } else if(callback != null) {
                handled = this.dispatchResult(0, "", null, showError, callback, requestInfo, showToast, serverError);
            }
        }

        return handled;
    }

    @Override
    public <T> void handleError(ApiResponse<T> response) {
        if(response != null) {
            RequestInfo requestInfo = response.getRequestInfo();
            int statusCode = response.getStatusCode();
            String message;
            // An empty message becomes "null". The callback and the stats receive this text.
            if(TextUtils.isEmpty(response.getMessage())) {
                message = "null";
            } else {
                message = response.getMessage();
            }

            Log.d("BaseApi", (new StringBuilder()).append("VolleyError: ").append(message).toString());
            String netError;
            if(TextUtils.isEmpty(response.getNetErrorMessage())) {
                netError = this.netErrorMessage;
            } else {
                netError = response.getNetErrorMessage();
            }

            String serverError;
            if(TextUtils.isEmpty(response.getServerErrorMessage())) {
                serverError = this.serverErrorMessage;
            } else {
                serverError = response.getServerErrorMessage();
            }

            String host = "";
            String ip = "";
            if(requestInfo != null) {
                host = requestInfo.httpDnsHost;
                ip = requestInfo.httpDnsIp;
                // For status 0 the simplified error text becomes responseTag, which reportStats
                // uses as requestId. Any throwable from the simplification leaves the tag as it
                // was.
                if(statusCode == 0) {
                    try {
                        requestInfo.responseTag = ApiUtils.simplifyErrorMessage(message);
                    } catch (Throwable ignored) {
                        ;
                    }
                }
            }

            boolean parseError = false;
            // An empty message was already turned into "null", so a 200 always counts as a parse
            // error here.
            if(statusCode == 200 && !TextUtils.isEmpty(message)) {
                parseError = true;
            }

            // Responses served from cache do not send the parse-error event.
            if(!response.isFromCache() && parseError) {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("host", host);
                params.put("ip", ip);
                LegacyAnalytics.getInstance().trackEventWithParams("30001", params);
            }

            // Each isSupported call may itself retry loading HTTP DNS support.
            if(HttpDnsSupportChecker.getInstance().isSupported()) {
                HttpDnsManager.getInstance(this.context).handleHttpDnsError(response.getStatusCode(), message, host, ip);
            }

            LogUtils.logInfoDefault((new StringBuilder()).append("baseapi:").append(message).toString());
            if(response.isShowError()) {
                // A status that is neither an HTTP error nor 200 is a network-level failure, so
                // the network message is shown. HTTP errors and 200 parse errors get the server
                // message instead.
                if(!ApiUtils.isHttpErrorCode(statusCode) && statusCode != 200) {
                    if(TextUtils.isEmpty(netError)) {
                        MessageHandler.makeToast(context, ResourceIds.StringIds.net_err, Toast.LENGTH_LONG).show();
                    } else {
                        MessageHandler.makeToast(context, netError, Toast.LENGTH_LONG).show();
                    }
                } else if(!TextUtils.isEmpty(serverError)) {
                    MessageHandler.makeToast(context, serverError, Toast.LENGTH_LONG).show();
                } else {
                    MessageHandler.makeToast(context, ResourceIds.StringIds.server_err, Toast.LENGTH_LONG).show();
                }
            }

            if(response.getListener() != null) {
                response.getListener().onFailure(response.getStatusCode(), message);
            }

            // Reporting a 200 as "ParseError" makes reportStats add host and server header
            // details.
            if(statusCode == 200) {
                message = "ParseError";
            }

            this.reportStats(requestInfo, statusCode, message == null?"null":message);
        }
    }

}
