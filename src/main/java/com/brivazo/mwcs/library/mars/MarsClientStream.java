/*
 * Adapts one RpcCall to the ClientStream interface. setListener submits the call with this object
 * as its response callback. The call then pushes header pairs into onHeader, body chunks into
 * onData (which passes them through a MessageDeframer), and finally onComplete. onComplete derives
 * one Status from the completion code, the ":status" header and the "mwcs-status" header, builds
 * the Response2, records timings and byte counts in the MwcsTrack, and notifies the listener.
 * cancel and onComplete share a synchronized state check, so whichever reaches a terminal state
 * first wins and the other returns without effect.
 */
package com.brivazo.mwcs.library.mars;

import com.brivazo.mwcs.CallContext;
import com.brivazo.mwcs.MwcsTrack;
import com.brivazo.mwcs.Status;
import com.brivazo.mwcs.library.ClientStream;
import com.brivazo.mwcs.library.ClientStreamAdapter;
import com.brivazo.mwcs.library.MessageDeframer;
import com.brivazo.mwcs.library.RpcCall;
import com.brivazo.mwcs.library.Utils;
import com.brivazo.mwcs.library.io.Streams;
import com.brivazo.mwcs.library.model.RequestMetrics;
import com.brivazo.mwcs.library.model.SessionMetrics;
import com.brivazo.mwcs.library.PlatformEnv;
import com.brivazo.mwcs.library.status.CompleteCode;
import com.brivazo.mwcs.library.Request2;
import com.brivazo.mwcs.library.Response2;
import com.brivazo.mwcs.util.Preconditions;
import com.brivazo.mwpsdk.api.NetStack;

import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

public class MarsClientStream extends ClientStreamAdapter implements RpcCall.RpcCallback {

    private static final PlatformEnv log = PlatformEnv.getInstance();

    /**
     * Moves from IDLE to DOING in setListener, then to CANCELED or COMPLETED at most once. Every
     * read and write of the field happens while holding this object's monitor.
     */
    private ClientStream.ClientStreamState state = ClientStream.ClientStreamState.IDLE;
    private ClientStream.Listener listener;
    /**
     * Holds the first failure found; each setStatusFrom* method returns early once it is set, so
     * later checks cannot overwrite an earlier cause.
     */
    private Status errorStatus;

    /**
     * Headers whose key starts with "mwcs-" go to mwcsHeaders and all others to httpHeaders; both
     * maps are filled by onHeader before onComplete reads them.
     */
    private Map<String, String> httpHeaders = new HashMap<>();
    private Map<String, String> mwcsHeaders = new HashMap<>();

    private final MarsConnection connection;
    private final RpcCall call;
    private final Response2.Builder builder;
    private final MwcsTrack statsTrace;
    private final MessageDeframer deframer;
    /**
     * Set by MarsConnection.newStream from its reset flag, so it is true only for the first stream
     * created after a session restart or shutdown.
     */
    private boolean started = false;

    public MarsClientStream(MarsConnection connection, RpcCall invocation, CallContext context) {
        this.connection = connection;
        this.call = invocation;
        this.builder = new Response2.Builder();
        // The context must be an MwcsTrack, otherwise this cast throws ClassCastException at
        // construction.
        this.statsTrace = (MwcsTrack) context;
        this.deframer = new MessageDeframer(new DeframerListener());
        // Requests one message from the deframer before any data arrives, so that a complete frame
        // is delivered to DeframerListener.onFrame.
        this.deframer.request(1);
    }

    @Override
    public void setListener(ClientStream.Listener l) {
        // A stream already cancelled or completed never submits its call.
        synchronized (this) {
            if (state == ClientStream.ClientStreamState.CANCELED || state == ClientStream.ClientStreamState.COMPLETED) {
                return;
            }
            state = ClientStream.ClientStreamState.DOING;
        }
        listener = l;
        // The response callback is registered before submit so that no event from the call arrives
        // without a receiver.
        call.setResponseCallback(this);
        call.submit();
    }

    @Override
    public void cancel(Status reason) {
        synchronized (this) {
            if (state == ClientStream.ClientStreamState.CANCELED || state == ClientStream.ClientStreamState.COMPLETED) {
                return;
            }
            state = ClientStream.ClientStreamState.CANCELED;
            // The listener, if one is set, is told of the cancellation with a null response while
            // the lock is still held, before the underlying request is cancelled.
            if (listener != null) {
                listener.onComplete(reason, null, Collections.EMPTY_MAP);
            }

            if (call != null) {
                call.cancelRequest(true);
            }
        }
    }

    /**
     * Reports the flag that MarsConnection set when this stream was created.
     */
    public boolean getStarted() {
        return started;
    }

    public void setStarted(boolean started) {
        this.started = started;
    }

    @Override
    public void onHeader(RpcCall call, String key, String value) {
        // Pairs with a null or empty key or value are dropped. The "mwcs-" prefix test is
        // case-sensitive, so "MWCS-status" lands in httpHeaders.
        if (Preconditions.isNullOrEmpty(key) || Preconditions.isNullOrEmpty(value)) {
            return;
        }

        if (key.startsWith("mwcs-")) {
            mwcsHeaders.put(key, value);
        } else {
            httpHeaders.put(key, value);
        }
    }

    @Override
    public void onData(RpcCall call, byte[] data) {
        // Null or empty chunks are ignored and never reach the deframer.
        if (data == null || data.length <= 0) {
            return;
        }

        // Each chunk is wrapped as a stream and handed to the deframer. Frames can span chunks, so
        // one chunk may produce zero or several onFrame calls.
        deframer.deframe(Streams.toInputStream(data), false);
    }

    @Override
    public void onComplete(RpcCall call, CompleteCode code) {
        // Returns without effect if cancel already ran, so the listener never sees both a
        // cancellation and a completion.
        synchronized (this) {
            if (state == ClientStream.ClientStreamState.CANCELED || state == ClientStream.ClientStreamState.COMPLETED) {
                return;
            }
            state = ClientStream.ClientStreamState.COMPLETED;
        }
        // The order matters: a transport error from the code takes precedence over a bad HTTP
        // status, which takes precedence over the MWCS status.
        setStatusFromCode(code);
        setStatusFromHttp(httpHeaders, builder);
        setStatusFromMwcs(mwcsHeaders);
        // Status keys are removed before the headers are attached to the response and passed to
        // the listener, so callers see only ordinary headers.
        stripStatusHeaders(httpHeaders);
        builder.headers(httpHeaders);
        Response2 response = builder.build();

        // With no error recorded, the call completes with OK.
        Status status = Status.OK;
        if (errorStatus != null) {
            status = errorStatus;
        }

        // record stats trace
        recordStats(call, this.call.request(), response);

        if (listener != null) {
            listener.onHeaders(httpHeaders);
            listener.onComplete(status, response, Collections.EMPTY_MAP);
            // Clearing the listener makes DeframerListener.onFrame drop any frame that arrives
            // after completion.
            listener = null;
        }
    }

    /**
     * Adds request header and body sizes and response header size to the trace, then copies
     * timings from the call's RequestMetrics and the connection's SessionMetrics. Any exception is
     * caught and logged, so a stats failure never stops onComplete from notifying the listener.
     */
    private void recordStats(RpcCall call, Request2 request, Response2 response) {
        try {
            if (request != null) {
                Map<String, String> headers = request.getHeaders();
                if (headers != null) {
                    statsTrace.addBytes(Utils.sizeOfHeaders(headers));
                }
                byte[] body = request.getBody();
                if (body != null) {
                    statsTrace.addBytes(body.length);
                }
            }
            if (response != null) {
                Map<String, String> headers = response.getHeaders();
                statsTrace.addBytes(Utils.sizeOfHeaders(headers));
            }
            statsTrace.streamId = this.call.getStreamId();
            // DNS start and end are both pinned to the call start time, giving a zero-length DNS
            // phase.
            statsTrace.dnsStartTime = statsTrace.callStartTime;
            statsTrace.dnsEndTime = statsTrace.dnsStartTime;
            statsTrace.netStack = NetStack.MARS.getName();

            RequestMetrics requestMetrics = call.getRequestMetrics();
            if (requestMetrics != null) {
                // All four request phases share the single request start time, so they are
                // recorded with zero duration.
                statsTrace.requestHeadersStartTime = requestMetrics.getStartRequestTime();
                statsTrace.requestHeadersEndTime = requestMetrics.getStartRequestTime();
                statsTrace.requestBodyStartTime = requestMetrics.getStartRequestTime();
                statsTrace.requestBodyEndTime = requestMetrics.getStartRequestTime();

                statsTrace.responseHeadersStartTime = requestMetrics.getReceiveHeaderTime();
                statsTrace.responseHeadersEndTime = requestMetrics.getReceiveHeaderTime();

                // A receive-data time of zero or less means no body arrived, so the body phase
                // collapses onto the header time. Otherwise it spans from the first data to
                // completion.
                if (requestMetrics.getReceiveDataTime() <= 0) {
                    statsTrace.responseBodyStartTime = requestMetrics.getReceiveHeaderTime();
                    statsTrace.responseBodyEndTime = requestMetrics.getReceiveHeaderTime();
                } else {
                    statsTrace.responseBodyStartTime = requestMetrics.getReceiveDataTime();
                    statsTrace.responseBodyEndTime = requestMetrics.getCompleteTime();
                }
            } else {
                log.logFormatted(Level.WARNING, "StatsTrace request metrics get fail");
            }

            if (connection != null) {
                SessionMetrics sessionMetrics = connection.getSessionMetrics();
                if (sessionMetrics != null) {
                    // Plain connect and secure connect are given the same start and end times from
                    // the session metrics.
                    statsTrace.connectStartTime = sessionMetrics.getStartConnectTime();
                    statsTrace.secureConnectStartTime = sessionMetrics.getStartConnectTime();
                    statsTrace.secureConnectEndTime = sessionMetrics.getConnectedTime();
                    statsTrace.connectEndTime = sessionMetrics.getConnectedTime();
                } else {
                    log.logFormatted(Level.WARNING, "StatsTrace session metrics get fail");
                }
                statsTrace.host = connection.getHost();
                statsTrace.remoteIp = connection.getIp();
                statsTrace.remotePort = connection.getPort();
            }
        } catch (Throwable tp) {
            log.log(Level.WARNING, "StatsTrace fail ", tp);
        }
    }

    /**
     * Maps a non-NO_ERROR completion code to a Status. A known HTTP/2 error code uses that error's
     * status. A Mars timeout code becomes DEADLINE_EXCEEDED. Anything else becomes INTERNAL, with
     * the code's name as the description.
     */
    private void setStatusFromCode(CompleteCode code) {
        if (errorStatus != null) {
            return;
        }
        if (code == CompleteCode.NO_ERROR) {
            return;
        }
        if (Utils.Http2Error.forCode(code.getCode()) != null) {
            errorStatus = Utils.Http2Error.statusForCode(code.getCode());
        } else if (MarsUtils.MarsTimeoutError.forCode(code.getCode()) != null) {
            errorStatus = Status.DEADLINE_EXCEEDED.withDescription(code.name());
        } else {
            errorStatus = Status.INTERNAL.withDescription(code.name());
        }
    }

    private void setStatusFromHttp(Map<String, String> headers, Response2.Builder responseBuilder) {
        if (errorStatus != null) {
            return;
        }
        // A missing or empty ":status" yields UNKNOWN. A non-numeric value such as "abc" makes
        // parseInt throw and yields INTERNAL with the exception as cause. Only a parsed value is
        // stored on the builder.
        if (!headers.containsKey(":status") || Preconditions.isNullOrEmpty(headers.get(":status"))) {
            errorStatus = Status.UNKNOWN.withDescription("Missing HTTP2 status");
            return;
        }
        try {
            responseBuilder.statusCode(Integer.parseInt(headers.get(":status")));
        } catch (Throwable t) {
            errorStatus = Status.INTERNAL.withDescription("Wrong HTTP2 status").withCause(t);
            return;
        }
    }

    /**
     * Zero means success and leaves errorStatus unset. For example, "mwcs-status" "5" with
     * "mwcs-message" "bad" gives UNKNOWN "5|bad", while "5" with no message gives UNKNOWN "5". A
     * missing or empty status also yields UNKNOWN.
     */
    private void setStatusFromMwcs(Map<String, String> headers) {
        if (errorStatus != null) {
            return;
        }
        if (!headers.containsKey("mwcs-status") || Preconditions.isNullOrEmpty(headers.get("mwcs-status"))) {
            errorStatus = Status.UNKNOWN.withDescription("Missing MWCS status");
            return;
        }
        try {
            int mwcsStatus = Integer.parseInt(headers.get("mwcs-status"));
            if (mwcsStatus != 0) {
                String message = headers.get("mwcs-message");
                StringBuilder sb = new StringBuilder();
                sb.append(mwcsStatus);
                if (!Preconditions.isNullOrEmpty(message)) {
                    sb.append("|");
                    sb.append(message);
                }
                errorStatus = Status.UNKNOWN.withDescription(sb.toString());
            }
        } catch (Throwable t) {
            // A value such as "x" fails to parse and is kept in the description as "Wrong MWCS
            // status|x".
            errorStatus = Status.UNKNOWN.withDescription("Wrong MWCS status|" + headers.get("mwcs-status")).withCause(t);
        }
    }

    /**
     * Only httpHeaders is passed here; "mwcs-" keys were already routed to mwcsHeaders by
     * onHeader, so only ":status" is normally present.
     */
    private void stripStatusHeaders(Map<String, String> header) {
        header.remove(":status");
        header.remove("mwcs-status");
        header.remove("mwcs-message");
    }

    /**
     * Receives whole messages from the deframer and shares the enclosing stream's listener,
     * builder and trace.
     */
    class DeframerListener implements MessageDeframer.Listener {

        @Override
        public void onFrame(InputStream body) {
            // Frames are copied into the response builder and forwarded only while a listener is
            // attached. Each frame replaces the builder's body, so the built response carries the
            // last frame.
            if (listener != null) {
                byte[] data = Streams.toByteArray(body);
                builder.body(data);
                listener.onData(data);
            }
        }

        @Override
        public void onBytesRead(long messageSize) {
            // Counts bytes read by the deframer separately from the header and body totals added
            // in recordStats.
            if (statsTrace != null) {
                statsTrace.addReadBytes(messageSize);
            }
        }
    }
}
