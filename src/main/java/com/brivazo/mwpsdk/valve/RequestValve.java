/*
 * The outer flow carries a RemoteContextImpl. handle turns its current request into a Request2 and
 * starts a child execution whose result is a NetTask, holding a ResponseCallback bound to the
 * outer pipe. The child shares the outer seq id and valve trace through its attributes, and
 * cancelling the outer pipe cancels the child. handle never advances the outer pipe itself.
 * ResponseCallback does so on the dispatch queue, after setting the converted MWPResponse on the
 * context.
 */
package com.brivazo.mwpsdk.valve;

import com.brivazo.mwpsdk.PlatformRegistry;
import com.brivazo.mwpsdk.RemoteContextImpl;
import com.brivazo.mwpsdk.RemoteManager;
import com.brivazo.mwpsdk.api.MethodEnum;
import com.brivazo.mwpsdk.api.RemoteBizDomain;
import com.brivazo.mwpsdk.api.RemoteConfiguration;
import com.brivazo.mwpsdk.domain.MWPRequest;
import com.brivazo.mwpsdk.domain.MWPResponse;
import com.brivazo.mwpsdk.domain.NetWorkProperty;
import com.brivazo.mwpsdk.request.NetCallback;
import com.brivazo.mwpsdk.request.Request2;
import com.brivazo.mwpsdk.request.Response2;
import com.brivazo.mwpsdk.request.NetStatEvent;
import com.brivazo.mwpsdk.request.NetTask;
import com.brivazo.mwpsdk.pipeline.TaggedCancelable;
import com.brivazo.mwpsdk.util.ErrorCode;
import com.brivazo.mwpsdk.util.IdGenerator;
import com.brivazo.mwpsdk.util.StringUtil;
import com.brivazo.mwpsdk.util.UrlUtil;
import com.brivazo.wtpipeline.Cancelable;
import com.brivazo.wtpipeline.Execution;
import com.brivazo.wtpipeline.LabeledFlow;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Builds a Request2 from the remote context, runs it through a child execution of net valves,
 * and turns the net response back into an MWPResponse.
 */
public class RequestValve extends DispatchLogValve {

    private final static String tag = "i";

    @Override
    public void handle(LabeledFlow pipe) {
        super.handle(pipe);
        RemoteContextImpl remoteContext = getRemoteContext(pipe);
        MWPRequest dataRequest = remoteContext.currentRequest();
        Map<String, String> headers = dataRequest.getHeaders();
        NetWorkProperty netWorkProperty = remoteContext.getNetworkProperty();
        RemoteConfiguration configuration = remoteContext.getOwner().getConfiguration();

        String url = remoteContext.getFullUrl();
        // Queries are built before placement is chosen. For GET they are merged with the form data
        // into the URL; otherwise only queries go in the URL and the data stays as form params.
        Map<String, String> queries = buildQueryParams(remoteContext, headers);
        Map<String, String> posts = null;
        // posts stays null when the data has no text, so no "data" entry is sent and no form
        // params are set.
        if (StringUtil.hasText(dataRequest.getData())) {
            posts = new HashMap<String, String>();
            posts.put("data", dataRequest.getData());
        }
        if (MethodEnum.GET.equals(remoteContext.getNetworkProperty().getMethod())) {
            Map<String, String> params = new HashMap<String, String>();
            params.putAll(queries);
            if (posts != null) {
                // Added last, so for GET a "data" query of the same name is replaced by the
                // request data.
                params.putAll(posts);
            }
            url = UrlUtil.appendQuery(url, params);
        } else {
            url = UrlUtil.appendQuery(url, queries);
        }

        // Null or blank header values are copied unencoded; all others are URL-encoded as UTF-8
        // before sending.
        Map<String, String> encodeHeaders = new HashMap<String, String>();
        for (String key : headers.keySet()) {
            String value = headers.get(key);
            if (value == null || StringUtil.isBlank(value)) {
                encodeHeaders.put(key, value);
            } else {
                encodeHeaders.put(key, UrlUtil.urlEncode(value, "utf-8"));
            }
        }

        Request2 req = new Request2();
        req.setUrl(url);
        req.setHeaders(encodeHeaders);
        req.setFormParams(posts);
        req.setMethod(netWorkProperty.getMethod());
        req.setQueryParams(queries);
        req.setApiName(dataRequest.getApiName());
        req.setVersion(dataRequest.getVersion());

        // The net valves read the request through getParams and write timing and degrade details
        // into the task's statistics.
        NetTask netTask = new NetTask(remoteContext.getOwner());
        netTask.setParams(req);
        netTask.setCallback(new ResponseCallback(pipe));

        // A null configuration passes null to buildPipeline, leaving the choice of net stacks to
        // the platform.
        final Execution execution = PlatformRegistry
            .getPlatform()
            .buildPipeline(configuration != null ? configuration.netStacks() : null)
            .newExecution();
        // Copying the seq id and the same StringBuilder lets the net valves extend the outer
        // trace. The seq id is -1 when the outer pipe has none.
        execution.getAttributes().put("_seq_id", getSeqId(pipe));
        execution.getAttributes().put("_tag_log_valve_pipe", getLogBuilder(pipe));
        execution.setResult(netTask);
        // Registered before next() starts the child, so a cancel of the outer pipe during the net
        // run reaches the execution.
        pipe.addCancelable(new TaggedCancelable(tag, new Cancelable() {
            @Override
            public void cancel() {
                execution.cancel();
            }
        }));

        // Marked before next() so that the start time precedes any net work the child performs.
        remoteContext.getStatistics().markRequestStart();
        execution.next();
    }

    /**
     * Later puts win: the nonce goes in first, then the manager's data params, then the business
     * domain queries. Example: data params {v=1} and domain query {v=2} give v=2.
     */
    private Map<String, String> buildQueryParams(RemoteContextImpl remoteContext, Map<String, String> headers) {
        RemoteManager manager = remoteContext.getConfigManager();
        Map<String, String> queries = new HashMap<String, String>();
        // rnd is set first; custom queries may not use its name, and business queries overwrite
        // both.
        queries.put("rnd", generateNonce(headers));
        Map<String, String> params = manager.getDataParams();
        if (params != null && !params.isEmpty()) {
            queries.putAll(params);
        }
        RemoteBizDomain domain = remoteContext.getBizDomain();
        if (domain != null) {
            Map<String, String> bizQueries = domain.getQuery();
            if (bizQueries != null) {
                queries.putAll(bizQueries);
            }
        }
        return queries;
    }

    /**
     * Returns "" for null or empty headers. Otherwise it is the current millis in base 36,
     * followed by the base-36 hashCode of "mw-uid" when present. A negative hashCode adds a '-'
     * inside the result.
     */
    private String generateNonce(Map<String, String> headers) {
        if (headers == null || headers.isEmpty()) {
            return "";
        }
        String uid = headers.get("mw-uid");
        String millisBase36 = Long.toString(System.currentTimeMillis(), 36);
        return uid != null ? millisBase36 + Long.toString(uid.hashCode(), 36) : millisBase36;
    }

    /**
     * Copies the mw-ret header into the payload's ret only when the header has text, leaving the
     * existing ret otherwise.
     */
    public static void applyRetHeader(MWPResponse r) {
        final String mwRet = IdGenerator.getHeader(r.getHeaders(), "mw-ret");
        if (StringUtil.hasText(mwRet)) {
            r.getPayload().setRet(mwRet);
        }
    }

    private static class ResponseCallback implements NetCallback {
        /**
         * Guards against a second onResponse, which would otherwise build another response and
         * proceed the outer pipe twice.
         */
        private AtomicBoolean called = new AtomicBoolean(false);
        private LabeledFlow pipe;
        private MWPRequest request;
        private RemoteContextImpl context;

        ResponseCallback(LabeledFlow pipe) {
            this.pipe = pipe;
            this.context = pipe.getResult();
            this.request = this.context.currentRequest();
        }

        @Override
        public void onResponse(final Response2 response) {
            if (called.compareAndSet(false, true)) {
                context.getStatistics().markRequestEnd();
                // Conversion runs on the shared dispatch queue rather than on the thread that
                // delivered the response; markRequestEnd happens before the hop.
                dispatchQueue.async(
                        new Runnable() {
                            @Override
                            public void run() {
                                MWPResponse result = MWPResponse.apiAndVersion(request.getApiName(), request.getVersion());
                                // A null response still produces an MWPResponse, marked as a
                                // network error with no status, headers or body.
                                if (response != null) {
                                    result.setStateCode(response.getStatusCode());
                                    result.setHeaders(response.getHeaders());
                                    result.setRawBytes(response.getBody());
                                    Object statEvent = response.getExtras().get("NetStatistics");
                                    // These are the statistics NetStatValve attached; they are
                                    // merged into the context's statistics.
                                    if (statEvent != null && statEvent instanceof NetStatEvent) {
                                        context.getStatistics().onNetStatEvent((NetStatEvent) statEvent);
                                    }

                                    // Success takes its ret from the mw-ret header. Failure keeps
                                    // status and body but sets the SDK network error code plus the
                                    // underlying error.
                                    if (response.isSuccessful()) {
                                        applyRetHeader(result);
                                    } else {
                                        result.error(ErrorCode.FAIL_SDK_NETWORK_ERROR);
                                        result.setError(response.getError());
                                    }
                                } else {
                                    result.error(ErrorCode.FAIL_SDK_NETWORK_ERROR);
                                }
                                context.setCurrentResponse(result);
                                pipe.proceed();
                            }
                        });
            }
        }
    }
}
