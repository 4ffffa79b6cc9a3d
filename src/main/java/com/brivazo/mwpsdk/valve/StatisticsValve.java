/*
 * Records network and outcome figures for the finished call into the context's Statistics and its
 * NetStatEvent, then always proceeds. It fills in the URL when unset, the HTTP code, network type,
 * protocol flag, selected server headers, trace id, result code and message, and request and
 * response sizes. It reports a separate event when the response signals an illegal sign. An error
 * attached to the response overrides the code and message taken from the body.
 */
package com.brivazo.mwpsdk.valve;

import com.brivazo.mwpsdk.RemoteContextImpl;
import com.brivazo.mwpsdk.domain.MWPRequest;
import com.brivazo.mwpsdk.domain.MWPResponse;
import com.brivazo.mwpsdk.domain.ProtocolEnum;
import com.brivazo.mwpsdk.request.NetStatEvent;
import com.brivazo.mwpsdk.mstate.NetworkManager;
import com.brivazo.mwpsdk.statistics.Statistics;
import com.brivazo.mwpsdk.statistics.StatisticsReporter;
import com.brivazo.mwpsdk.util.IdGenerator;
import com.brivazo.mwpsdk.util.StringUtil;
import com.brivazo.wtpipeline.LabeledFlow;

import java.util.HashMap;
import java.util.Map;

/**
 * @fullname: com.brivazo.mwpsdk.valve.StatisticsValve
 */
public class StatisticsValve extends DispatchLogValve {

    @Override
    public void handle(LabeledFlow flow) {
        super.handle(flow);

        RemoteContextImpl context = flow.getResult();
        MWPRequest request = context.currentRequest();
        MWPResponse response = context.currentResponse();
        Statistics statistics = context.getStatistics();
        statistics.markTotalStart();

        /* 本次接口请求failed，设置statistics.ret, statistics.msg**/
        NetStatEvent event = statistics.getNetStatEvent();
        if (event.getUrl() == null) {
            event.setUrl(context.getFullUrl());
        }
        event.setHttpCode(response.getStateCode());
        event.setNetworkType(getNetworkType());
        // The flag is 1 for a secure-HTTP protocol and 0 for any other.
        event.setProtocol(context.getNetworkProperty().getProtocol() == ProtocolEnum.HTTPSECURE ? 1 : 0);

        recordServerHeaders(context, event);
        recordTraceId(response, statistics);
        recordSignEvent(context);

        String ret = response.getRet();
        String msg = response.getMsg();
        // With an error, ret becomes the text before the first colon of the error or its cause,
        // and msg becomes the error's full toString. Each replacement is skipped when it yields
        // null.
        if (response.getError() != null) {
            String temp = extractErrorName(response.getError());
            if (temp != null) {
                ret = temp;
            }

            temp = response.getError().toString();
            if (temp != null) {
                msg = temp;
            }
        }
        statistics.setBizCode(ret);
        statistics.setEndpoint(msg);

        // Request size is header size plus the data length in platform-default bytes, so 120
        // header bytes and data "abc" give 123. Head size is set only when headers exist.
        long headerSize = 0l;
        if (request.getHeaders() != null && !request.getHeaders().isEmpty()) {
            headerSize = IdGenerator.headerSize(request.getHeaders());
            event.setRequestHeadSize(headerSize);
        }
        long reqSize = headerSize
                + (StringUtil.isNotEmpty(request.getData()) ? request.getData().getBytes().length : 0);
        event.setRequestSize(reqSize);

        // The reset keeps the request header size from leaking into the response size when the
        // response has no headers.
        headerSize = 0l;
        if (response.getHeaders() != null && !response.getHeaders().isEmpty()) {
            headerSize = IdGenerator.headerSize(response.getHeaders());
            event.setResponseHeadSize(headerSize);
        }
        long respSize = headerSize
                + (response.getRawBytes() != null ? response.getRawBytes().length : 0);
        event.setResponseSize(respSize);
        statistics.setApiSuccess(response.isApiSuccess());
        statistics.markTotalEnd();

        flow.proceed();
    }

    private void recordTraceId(MWPResponse response, Statistics statistics) {
        if (response.getHeaders() != null && !response.getHeaders().isEmpty()) {
            String traceId = response.getHeaders().get("mw-trace-id");
            if (StringUtil.isNotEmpty(traceId)) {
                statistics.setTraceId(traceId);
            }
        }
    }

    /**
     * Copies the Server, Z-Server, Z-Proxy and Backend headers into the event, matching names
     * case-insensitively and recording a null value as an empty string. If two keys differ only in
     * case, the one iterated last wins.
     */
    private void recordServerHeaders(RemoteContextImpl context, NetStatEvent event) {
        MWPRequest request = context.currentRequest();
        MWPResponse response = context.currentResponse();

        Map<String, String> headers = response.getHeaders();
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                if ("Server".equalsIgnoreCase(key)) {
                    if (value == null) {
                        value = "";
                    }
                    event.setServer(value);
                } else if ("Z-Server".equalsIgnoreCase(key)) {
                    if (value == null) {
                        value = "";
                    }
                    event.setZServer(value);
                } else if ("Z-Proxy".equalsIgnoreCase(key)) {
                    if (value == null) {
                        value = "";
                    }
                    event.setZProxy(value);
                } else if ("Backend".equalsIgnoreCase(key)) {
                    if (value == null) {
                        value = "";
                    }
                    event.setBackend(value);
                }
            }
        }
    }

    /**
     * Runs only for an illegal-sign response. It reports the request headers, "api&version", the
     * data (empty when null) and, when a SignEvent is found under "RequestSignValve_SignEvent",
     * its query.
     */
    private void recordSignEvent(RemoteContextImpl context) {
        MWPRequest request = context.currentRequest();
        MWPResponse response = context.currentResponse();

        Map<String, String> headers = request.getHeaders();
        if (response.isIllegalSign()) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("headers", headers);
            params.put("api", request.getApiName() + '&' + request.getVersion());
            params.put("data", request.getData() == null ? "" : request.getData());

            SignValve.SignEvent signEvent = getAttribute(context, "RequestSignValve_SignEvent");
            if (signEvent != null) {
                params.put("query", signEvent.query);
            }

            StatisticsReporter.reportEvent("017001000", params);
        }
    }

    private int getNetworkType() {
        return NetworkManager.getNetworkType().getCode();
    }

    /**
     * Uses the cause's toString when there is a cause, otherwise the error's own, and empty or
     * "null" text gives null. Text before the first colon is returned, so
     * "java.net.SocketTimeoutException: timeout" gives "java.net.SocketTimeoutException". With no
     * colon, or a colon at index 0, the whole text is returned.
     */
    private String extractErrorName(Exception error) {
        if (error == null) {
            return null;
        }

        Throwable cause = error.getCause();
        String msg;
        if (cause != null) {
            msg = cause.toString();
        } else {
            msg = error.toString();
        }

        if (StringUtil.isEmpty(msg) || "null".equals(msg)) {
            return null;
        }

        try {
            int i = msg.indexOf(":");
            if (i > 0) {
                return msg.substring(0, i);
            }

            return msg;
        } catch (Throwable e) {
        }

        return null;
    }
}
