/*
 * Signs each request. It looks up a security handler for the remote's protocol version, builds a
 * query from the request headers, API name, version and data, asks the handler to sign it, and
 * stores the result in the mw-sign header. generateSignature writes mw-pv into the same header map
 * first, so the signed query and the sent headers agree on it. A signing failure is logged,
 * reported as a statistics event and retried through chained fallback handlers. If none succeeds,
 * the response gets a sign error and the flow resumes instead of proceeding.
 */
package com.brivazo.mwpsdk.valve;

import com.brivazo.mwpsdk.PlatformRegistry;
import com.brivazo.mwpsdk.RemoteContextImpl;
import com.brivazo.mwpsdk.api.EasyRemote;
import com.brivazo.mwpsdk.domain.MWPRequest;
import com.brivazo.mwpsdk.domain.MWPResponse;
import com.brivazo.mwpsdk.security.FallbackSecurityHandler;
import com.brivazo.mwpsdk.security.GeneralSignException;
import com.brivazo.mwpsdk.security.SecurityHandler;
import com.brivazo.mwpsdk.security.SignErrorCode;
import com.brivazo.mwpsdk.statistics.StatisticsReporter;
import com.brivazo.mwpsdk.util.ErrorCode;
import com.brivazo.mwpsdk.util.UrlUtil;
import com.brivazo.wtpipeline.LabeledFlow;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;
import java.util.logging.Level;

public class SignValve extends DispatchLogValve {
    /**
     * Record of one signing attempt. It is kept in the context attributes on success and logged
     * and reported on failure.
     */
    static class SignEvent {
        public String query;

        public String pv;

        public String sign;

        public long duration;

        public Exception error;

        @Override
        public String toString() {
            return "SignEvent{" + "error=" + error + ", pv='" + pv +
                    '\'' + ", query='" + query + '\'' + ", sign='" +
                    sign + '\'' + ", duration='" + duration + "'}";
        }
    }

    @Override
    public void handle(LabeledFlow flow) {
        super.handle(flow);
        RemoteContextImpl remoteContext = flow.getResult();
        MWPRequest request = remoteContext.currentRequest();

        Map<String, String> headers = request.getHeaders();
        MWPResponse response = remoteContext.currentResponse();
        EasyRemote.IRemote remote = remoteContext.getOwner();
        String secret = remote.getMState().getAppSecret();
        SecurityHandler securityHandler = PlatformRegistry.getPlatform()
                .getSecurity(remote.getMState().getProtocolVersion());
        // With no handler for this protocol version the request cannot be signed, so it fails
        // before the sign-start statistic is marked.
        if (securityHandler == null) {
            response.error(ErrorCode.FAIL_SDK_GENERATE_SIGN_ERROR);
            flow.resume();
            return;
        }
        remoteContext.getStatistics().markSignStart();

        // The request's own header map is passed down and changed: mw-pv is set inside
        // generateSignature and mw-sign below.
        SignEvent signEvent = generateSignature(securityHandler, secret,
                                           headers, request.getApiName(), request.getVersion(),
                                           request.getData());
        if (signEvent.error != null) {
            response.error(ErrorCode.FAIL_SDK_GENERATE_SIGN_ERROR);
            flow.resume();
        } else {
            remoteContext.getStatistics().markSignEnd();
            // Stored under this attribute key, so the query, sign and protocol version of the
            // successful attempt stay reachable from the context.
            remoteContext.getAttributes().put("RequestSignValve_SignEvent", signEvent);
            headers.put("mw-sign", signEvent.sign);
            flow.proceed();
        }
    }

    /**
     * Delegate for building sign
     */
    private SignEvent generateSignature(SecurityHandler delegate, String secret,
                                        Map<String, String> headers,
                                        String apiName, String apiVersion,
                                        String data) {
        SignEvent event = new SignEvent();

        // Set before the query is built, so the handler's protocol version is among the signed mw-
        // values.
        headers.put("mw-pv",
                    delegate.getProtocolVersion());
        event.pv = delegate.getProtocolVersion();

        try {
            event.query = checkAndBuildQuery(headers, apiName,
                                             apiVersion, data);
            // A null sign becomes a GeneralSignException, so it takes the same logging, reporting
            // and fallback path as a thrown error.
            String signStr = delegate.sign(secret, event.query);
            if (signStr == null) {
                throw new GeneralSignException("sign null",
                        String.valueOf(SignErrorCode.
                                SEC_ERROR_SIGNATRUE_INVALID_RESULT.getCode()));
            }
            event.sign = signStr;
        } catch (Exception e) {
            event.error = e;
            if (log.isLoggable(Level.WARNING)) {
                log.logFormatted(Level.WARNING,
                                 "FAIL_SDK_GENERATE_SIGN_ERROR : %s",
                        event.toString());
            }
            // The report carries whatever the event holds at the time of failure; query and sign
            // may still be null.
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("query", event.query);
            map.put("pv", event.pv);
            map.put("sign", event.sign);
            map.put("error", event.error.getMessage());
            if (event.error instanceof GeneralSignException) {
                map.put("code", ((GeneralSignException)event.error).getCode());
            }
            StatisticsReporter.reportEvent("017010002", map);

            // try the fallback security handler
            if (delegate instanceof FallbackSecurityHandler) {
                delegate = ((FallbackSecurityHandler) delegate).getFallback();
                if (delegate != null) {
                    return generateSignature(delegate, secret,
                            headers, apiName, apiVersion, data);
                }
            }
        }
        return event;
    }

    private String checkAndBuildQuery(Map<String, String> headers,
                                      String apiName, String apiVersion,
                                      String data)
            throws GeneralSignException {
        // Data may be null because it is hashed as an empty string; headers, name and version may
        // not be null.
        if (headers == null || apiName == null || apiVersion == null) {
            throw new GeneralSignException("params null",
                    String.valueOf(SignErrorCode.
                            SEC_ERROR_SIGNATRUE_INVALID_QUERY.getCode()));
        }
        return buildQueryString(headers,
                apiName, apiVersion, data);
    }

    private String buildQueryString(Map<String, String> headers,
                                    String apiName, String apiVersion,
                                    String data) {
        StringBuilder query = new StringBuilder();

        // The TreeMap sorts header keys, so the same set of headers always yields the same query
        // whatever the source map's order.
        Map<String, String> orderedHeaders = new TreeMap<String, String>(headers);
        for (Entry<String, String> header : orderedHeaders.entrySet()) {
            // Only the values of mw- headers enter the query; keys and other headers are left out.
            // For example, with only mw-appkey=a, mw-pv=p and mw-t=5, API x, version 1 and data d,
            // the query is a&p&5&x&1& followed by the md5 of d.
            if (header.getKey().startsWith("mw-")) {
                query.append(nullToEmpty(header.getValue())).append("&");
            }
        }
        query.append(apiName).append("&").append(apiVersion).append("&")
                .append(UrlUtil.md5(nullToEmpty(data)));

        return query.toString();
    }

    private static String nullToEmpty(String value) {
        return value != null ? value : "";
    }
}
