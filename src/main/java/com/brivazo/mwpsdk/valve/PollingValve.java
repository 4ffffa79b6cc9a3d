/*
 * Starts a follow-up poll when a successful response carries an "mw-poll-ctrl" header. The header
 * is parsed into a PollControl and stored on the context, and if the control says not to continue
 * the flow simply proceeds. Otherwise the body is parsed as a Payload of JsonElement, its data is
 * copied into the control, the optional static filter may replace the control, and the owner's
 * scheduler polls with the result. handle then returns without moving the flow. One of the
 * callback methods later proceeds with the polled response or resumes with an error response.
 */
package com.brivazo.mwpsdk.valve;

import com.brivazo.mwpsdk.RemoteContextImpl;
import com.brivazo.mwpsdk.api.IRemoteResponse;
import com.brivazo.mwpsdk.domain.MWPRequest;
import com.brivazo.mwpsdk.domain.MWPResponse;
import com.brivazo.mwpsdk.domain.Payload;
import com.brivazo.mwpsdk.polling.PollControl;
import com.brivazo.mwpsdk.polling.callback.PollCallback;
import com.brivazo.mwpsdk.util.ErrorCode;
import com.brivazo.mwpsdk.util.UrlUtil;
import com.brivazo.wtpipeline.LabeledFlow;

import java.util.logging.Level;

/**
 *
 * @fullname: com.brivazo.mwpsdk.valve.PollingValve
 */
public class PollingValve extends DispatchLogValve {

    /**
     * This field is shared by every PollingValve instance and can be set from within the package,
     * and applyFilter reads it on each poll.
     */
    static PollFilter sFilter;

    @Override
    public void handle(final LabeledFlow flow) {
        super.handle(flow);

        final RemoteContextImpl context = getRemoteContext(flow);
        final MWPResponse response = context.currentResponse();
        final MWPRequest request = context.currentRequest();

        /* 判断是否需要另起一次轮询。 */
        if (response.isApiSuccess()
                && response.getHeaders() != null
                && response.getHeaders().containsKey("mw-poll-ctrl")
                && response.getHeaders().get("mw-poll-ctrl") != null
                && response.getRawBytes() != null) {
            String pollCtrRawStr = response.getHeaders().get("mw-poll-ctrl");
            PollControl pollCtrl = PollControl.parse(pollCtrRawStr);
            response.getHeaders().remove("mw-poll-ctrl");

            // Bind ctrl info into context
            context.setPollControl(pollCtrl);
            if (!pollCtrl.isContinue()) {
                flow.proceed();
                return;
            }

            final String mtopBody
                    = PayloadParseValve.decodeBody(response.getRawBytes(), UrlUtil.getCharset(response.getHeaders(), "UTF-8"));

            // Parsing as JsonElement keeps data as an untyped JSON tree, because its value is only
            // forwarded into the control.
            Payload mtopPayload = PayloadParseValve.fromJson(mtopBody, com.google.gson.JsonElement.class);

            if (mtopPayload == null) {
                response.error(ErrorCode.FAIL_SDK_POOLING_PARSE_ERROR);
                context.setCurrentResponse(response);
                flow.resume();
                return;
            }

            // Data goes into a new control copied from the parsed one, and without data the parsed
            // control is polled as is.
            if (mtopPayload.getData() != null) {
                pollCtrl = PollControl.copyOf(pollCtrl).withData(mtopPayload.getData()).build();
            }

            if (log.isLoggable(Level.FINE)) {
                log.logFormatted(Level.FINE, "【Valve%s】| start polling with ctrl %s | %s |", getSeqId(flow), pollCtrl.toString(), context.getFullUrl());
            }

            PollControl realCtrl = applyFilter(pollCtrl);
            context.getOwner().getScheduler().poll(realCtrl, new PollCallback() {

                @Override
                public void onResponse(IRemoteResponse response) {
                    MWPResponse mwpResponse = (MWPResponse) response;
                    Payload newPayload = mwpResponse.getPayload();
                    // The polled payload is rebuilt with the original request's api and version
                    // and given state code 200, so later valves see it as the answer to the
                    // original call.
                    newPayload = newPayload.newBuilder()
                            .apiAndVersion(request.getApiName(), request.getVersion())
                            .build();
                    MWPResponse resp = mwpResponse.newBuilder()
                            .payload(newPayload)
                            .stateCode(200) // normal polling response
                            .build();
                    context.setCurrentResponse(resp);

                    flow.proceed();
                }

                @Override
                public void onError(String code, String msg) {
                    // A failure becomes a fresh response whose ret is the error code and msg is
                    // the message, also with state 200, and the flow resumes instead of
                    // proceeding.
                    Payload payload = (new Payload.Builder())
                            .apiAndVersion(request.getApiName(), request.getVersion())
                            .ret(code)
                            .msg(msg)
                            .build();
                    MWPResponse resp = (new MWPResponse.Builder())
                            .payload(payload)
                            .stateCode(200)
                            .build();
                    context.setCurrentResponse(resp);
                    flow.resume();
                }
            });
        } else {
            flow.proceed();
        }
    }

    /**
     * A missing filter, or a null result from it, keeps the original control.
     */
    private PollControl applyFilter(PollControl ctrl) {
        if (sFilter != null) {
            PollControl temp = sFilter.filter(ctrl);
            if (temp != null) {
                return temp;
            }
        }

        return ctrl;
    }

    /**
     * This hook may replace the control before polling, and returning null keeps the original.
     */
    public interface PollFilter {
        public PollControl filter(PollControl control);
    }
}
