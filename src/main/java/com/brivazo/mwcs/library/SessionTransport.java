/*
 * Runs client calls over a single Session. start() builds the session from the secret store's
 * reusable key and ticket and the stored server public key, then connects. newStream() turns each
 * request into a session call wrapped in a ClientStreamImpl, which is tracked in streams while it
 * is active. SessionListener receives connection events: it saves secrets, records results for an
 * address in the ban store, resolves ping acks, forwards pushes, and calls shutdown() on close or
 * error. start() must run before newStream() or ping(): without a session, newStream() returns a
 * failing stream and ping() returns without calling its callback.
 */
package com.brivazo.mwcs.library;

import com.brivazo.android.dispatchqueue.Queue2;
import com.brivazo.mwcs.AnalysisCallback;
import com.brivazo.mwcs.CallContext;
import com.brivazo.mwcs.ClientConfig;
import com.brivazo.mwcs.Status;
import com.brivazo.mwcs.Call.CallOptions;
import com.brivazo.mwcs.MwcsTrack;
import com.brivazo.mwcs.library.push.DataProducer;
import com.brivazo.mwcs.util.Ticker;
import com.brivazo.mwcs.library.io.Streams;
import com.brivazo.mwcs.library.model.RequestMetrics;
import com.brivazo.mwcs.library.model.SessionMetrics;
import com.brivazo.mwcs.library.push.PushMessage;
import com.brivazo.mwcs.library.status.CloseReason;
import com.brivazo.mwcs.library.status.CompleteCode;
import com.brivazo.mwcs.util.Clock;
import com.brivazo.mwcs.util.Preconditions;
import com.brivazo.mwpsdk.api.NetStack;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

class SessionTransport implements ClientTransport {
    private static final String TAG = "s";
    private final InetSocketAddress address;
    private final ClientConfig connector;
    private final Random random = new Random();
    /**
     * Guards session, shutdown, shutdownStatus, callback, pendingPing and keepAlive, so that
     * shutdown() can detach all of them in one atomic step.
     */
    private final Object lock = new Object();
    private final AnalysisCallback analysisCallback;
    private final SecretStoreManager secretStore;
    private Queue2 dispatchQueue;
    private String host;
    /**
     * Maps stream id to its open stream. A concurrent map is used because addStream and
     * removeStream change it without holding the lock.
     */
    private final Map<Integer, ClientStream> streams = new ConcurrentHashMap();
    private Session session;
    private boolean shutdown;
    private Status shutdownStatus;
    private TransportListener callback;
    /**
     * At most one ping is in flight at a time; calls to ping() that arrive while one is pending
     * join the same queue instead of sending another ping.
     */
    private CallbackQueue pendingPing;
    private SessionMetrics sessionMetrics;
    private IpBanStore ipBanStore;
    private KeepAliveManager keepAlive;
    private long keepAliveTimeMs;
    private long keepAliveTimeoutMs;
    private boolean keepAliveEnabled;
    private static final PlatformEnv log = PlatformEnv.getInstance();

    public SessionTransport(ClientConfig connector, InetSocketAddress address, String host, Queue2 dispatchQueue,
            SecretStoreManager secretStore, IpBanStore ipBanStore, AnalysisCallback analysisCallback) {

        this.address = address;
        this.dispatchQueue = dispatchQueue;
        this.secretStore = secretStore;
        this.analysisCallback = analysisCallback;
        this.ipBanStore = ipBanStore;
        this.host = host;
        this.connector = connector;
    }

    /**
     * Has effect only when called before start(), because start() is the only place that creates
     * the KeepAliveManager from these values.
     */
    void configureKeepAlive(boolean enable, long keepAliveTimeMs, long keepAliveTimeoutMs) {
        keepAliveEnabled = enable;
        this.keepAliveTimeMs = keepAliveTimeMs;
        this.keepAliveTimeoutMs = keepAliveTimeoutMs;
    }

    String getRemoteHost() {
        // Uses the literal IP when the socket address is resolved, and falls back to the host name
        // when it is not.
        InetAddress remoteAddress = address.getAddress();
        String remoteHost;
        if (remoteAddress != null) {
            remoteHost = remoteAddress.getHostAddress();
        } else {
            remoteHost = address.getHostName();
        }
        return remoteHost;
    }

    short getRemotePort() {
        // The cast to short keeps ports up to 32767 unchanged, such as 443; higher ports become
        // negative, so 50000 becomes 50000 - 65536 = -15536.
        return (short) address.getPort();
    }

    String getHostName() {
        String hostName;
        // Prefers the host name passed to the constructor; the socket address's host name is used
        // only when that is null.
        if (host != null) {
            hostName = host;
        } else {
            hostName = address.getHostName();
        }
        return hostName;
    }

    public void start(TransportListener callback) {
        Preconditions.checkNotNull(callback, "callback");

        this.callback = callback;
        if (keepAliveEnabled) {
            keepAlive = new KeepAliveManager(this, this.dispatchQueue,
                    keepAliveTimeMs, keepAliveTimeoutMs);
        }

        String remoteHost = getRemoteHost();
        short port = getRemotePort();
        String hostName = getHostName();

        //client sockets reuse.
        SecretStoreManager.SocketReuseEntity reuseEntity = secretStore.getSocketReuseEntity();
        byte[] aesKey = null;
        byte[] ticket = null;
        // A reuse entry that has expired is ignored, so the session is built with a null AES key
        // and a null ticket.
        if (reuseEntity != null && !reuseEntity.isExpired()) {
            aesKey = reuseEntity.getAesKey();
            ticket = reuseEntity.getTicket();
        }

        //server public key
        int publicKeyVersion = 0;
        byte[] serverPK = null;
        SecretStoreManager.ServerPublicKey serverPublicKey = secretStore.getServerPublicKey();
        // When no public key is stored, the session is built with key version 0 and a null key.
        if (serverPublicKey != null) {
            publicKeyVersion = serverPublicKey.getVersion();
            serverPK = serverPublicKey.getServerPK();
        }

        //build session
        Session.SessionBuilder sb = new Session.SessionBuilder();
        Session session = sb.setHost(remoteHost)
                .setPort(port)
                .setAesKey(aesKey)
                .setTicket(ticket)
                .setPublicKey(serverPK)
                .setPkVersion(publicKeyVersion)
                .setMlsVersion(connector.getMlsVersion())
                .setSessionCallback2(new SessionListener())
                .setAnalysisCallback(this.analysisCallback)
                .build();

        log.logFormatted(
                Level.INFO,
                "[%s] start connect %s/%s:%s", getLogId(), hostName, remoteHost,
                port);
        // connect() is called before the new session is stored in the field under the lock; until
        // then, other methods still see the previous value.
        session.connect();

        synchronized (lock) {
            this.session = session;
        }
    }

    @Override
    public ClientStream newStream(Request2 request, CallOptions callOptions, CallContext callContext) {
        Session currentSession;
        Status err;

        synchronized (lock) {
            currentSession = session;
            err = shutdownStatus;
        }
        // Only a live transport that is not shut down hands out real streams. In every other case
        // the caller gets a FailingClientStream carrying the shutdown reason, or a generic
        // UNAVAILABLE status if no reason was recorded.
        if (currentSession != null && !shutdown) {
            RpcCall method = currentSession.call(request);
            return new ClientStreamImpl(this, method, callContext);
        }

        if (err == null) {
            err = Status.UNAVAILABLE.withDescription("Transport shutdown");
        }

        return new FailingClientTransport.FailingClientStream(err);
    }

    @Override
    public void ping(PingCallback callback) {
        final Session currentSession;
        synchronized (lock) {
            currentSession = this.session;
            if (currentSession == null) {
                return;
            }
        }

        boolean pingPayload = false;
        CallbackQueue pingAck = null;
        synchronized (lock) {
            // If the transport is already shut down, fail the callback
            if (shutdown) {
                // Records a default shutdown status if none was stored, so the failure handed to
                // the callback always has a status.
                if (shutdownStatus == null) {
                    shutdownStatus = Status.UNAVAILABLE.withDescription("Transport shutdown");
                }
                callback.onPingFailure(shutdownStatus.asException());
                return;
            }
            if (pendingPing != null) {
                pingAck = pendingPing;
            } else {
                // The ping name is the decimal text of a random long, cut to 8 characters. For
                // example, -1234567890123 becomes "-1234567", and onPingAck matches the server's
                // echo against this name.
                String id = "" + random.nextLong();
                if (id.length() > 8) {
                    id = id.substring(0, 8);
                }
                pingAck = new CallbackQueue(id, Ticker.systemTicker());
                pendingPing = pingAck;
                pingPayload = true;
            }
        }
        // Only the caller that created the pending ping sends it, and the payload is sent outside
        // the lock. Callers that joined an existing ping only add their listener.
        if (pingPayload) {
            currentSession.pingWithPayload(pingAck.getName());
        }
        pingAck.addListener(callback);
    }

    @Override
    public void shutdown(Status reason) {
        HashMap<Integer, ClientStream> streamsCopy = null;
        final TransportListener currentCallback;
        KeepAliveManager keepAlive;
        CallbackQueue pingAck;
        Session currentSession;
        synchronized (lock) {
            if (shutdown) {
                return;
            }
            shutdown = true;
            shutdownStatus = reason;
            // Streams are copied and the map is cleared inside the lock, so cancel callbacks that
            // call removeStream do not change the collection being iterated, and no new stream can
            // be cancelled twice.
            if (!streams.isEmpty()) {
                streamsCopy = new HashMap<Integer, ClientStream>();
                for (Map.Entry<Integer, ClientStream> entry : streams.entrySet()) {
                    streamsCopy.put(entry.getKey(), entry.getValue());
                }
                streams.clear();
            }

            currentCallback = this.callback;
            this.callback = null;

            keepAlive = this.keepAlive;
            this.keepAlive = null;

            pingAck = pendingPing;
            pendingPing = null;

            currentSession = this.session;
            this.session = null;
        }//synchronized

        if (streamsCopy != null && !streamsCopy.isEmpty()) {
            Iterator<Map.Entry<Integer, ClientStream>> itr = streamsCopy.entrySet().iterator();
            while (itr.hasNext()) {
                Map.Entry<Integer, ClientStream> entry = itr.next();
                itr.remove();
                // Each stream is cancelled with the shutdown reason, which also completes its
                // listener with that status.
                entry.getValue().cancel(reason);
            }
        }

        if (keepAlive != null) {
            keepAlive.onTransportShutdown();
        }

        if (pingAck != null) {
            // Listeners waiting on an unanswered ping fail with the shutdown reason.
            pingAck.fail(reason.asException());
        }

        if (currentSession != null) {
            currentSession.shutdown();
        }

        if (currentCallback != null) {
            // The transport listener is notified last, after streams, keep-alive, the ping and the
            // session have been dealt with.
            currentCallback.onTransportShutdown(reason);
        }
    }

    @Override
    public long getIdleTime() {
        final Session currentSession;
        synchronized (lock) {
            currentSession = this.session;
        }
        if (currentSession != null) {
            return currentSession.getLastActiveTime();
        }

        return 0L;
    }

    void addStream(ClientStreamImpl streamImpl) {
        // Registering a stream also tells the keep-alive manager, if one exists, that the
        // transport is active.
        streams.put(streamImpl.getId(), streamImpl);

        KeepAliveManager currentKeepAlive;
        synchronized (lock) {
            currentKeepAlive = keepAlive;
        }

        if (currentKeepAlive != null) {
            currentKeepAlive.onTransportActive();
        }
    }

    void removeStream(ClientStreamImpl streamImpl) {
        streams.remove(streamImpl.getId());
    }

    @Override
    public String getLogId() {
        return Utils.identityString(this);
    }

    public SessionMetrics getSessionMetrics() {
        return sessionMetrics;
    }

    /**
     * Wraps one session call as a client stream. The state goes from IDLE to DOING in setListener,
     * then ends in CANCELED or COMPLETED; once a stream is in either final state, every later
     * event is ignored. Headers and data chunks collect here until onComplete builds the Response2
     * and works out the final Status.
     */
    static class ClientStreamImpl extends ClientStreamAdapter implements RpcCall.RpcCallback {
        private final MessageDeframer deframer;
        private final MwcsTrack statsTrace;
        private final RpcCall session;
        private final SessionTransport transport;
        private ClientStream.Listener listener;
        private volatile ClientStream.ClientStreamState state = ClientStream.ClientStreamState.IDLE;
        private Status status;
        private Map<String, String> requestHeaders = new ConcurrentHashMap<>();
        private Map<String, String> responseHeaders = new ConcurrentHashMap<>();
        private Response2.Builder responseBuilder;
        private int id;
        /**
         * A counter shared by every stream in the process, so ids start at 1 and are unique across
         * transports.
         */
        private static AtomicInteger nextId = new AtomicInteger(0);

        ClientStreamImpl(SessionTransport transport, RpcCall session, CallContext callContext) {
            this.id = nextId.incrementAndGet();
            this.transport = transport;
            this.statsTrace = (MwcsTrack) callContext;
            this.session = session;
            this.responseBuilder = new Response2.Builder();
            this.deframer = new MessageDeframer(new FrameForwarder());
            deframer.request(1);
        }

        int getId() {
            return id;
        }

        @Override
        public void setListener(ClientStream.Listener listener) {
            synchronized (this) {
                if (state == ClientStream.ClientStreamState.CANCELED || state == ClientStream.ClientStreamState.COMPLETED) {
                    return;
                }
                state = ClientStream.ClientStreamState.DOING;
            }
            this.listener = listener;

            session.setResponseCallback(this);

            session.submit();

            transport.addStream(this);
        }

        @Override
        public void cancel(Status reason) {
            final RpcCall currentSession;
            final ClientStream.Listener currentListener;
            final SessionTransport currentTransport;
            synchronized (this) {
                if (state == ClientStream.ClientStreamState.CANCELED || state == ClientStream.ClientStreamState.COMPLETED) {
                    return;
                }
                state = ClientStream.ClientStreamState.CANCELED;
                currentSession = this.session;
                currentListener = this.listener;
                currentTransport = this.transport;
            }
            if (currentSession != null) {
                // The cancel request is sent with true for any reason other than Status.CANCELLED.
                currentSession.cancelRequest(!Status.CANCELLED.equals(reason));
            }

            // The listener receives the cancel reason with a null response. The stream is removed
            // from the transport only when a listener exists, because only setListener adds it.
            if (currentListener != null) {
                currentListener.onComplete(reason, null, Collections.emptyMap());
                if (currentTransport != null) {
                    currentTransport.removeStream(this);
                }
            }
        }

        @Override
        public void onHeader(final RpcCall call, String key, String val) {
            synchronized (this) {
                if (state == ClientStream.ClientStreamState.CANCELED || state == ClientStream.ClientStreamState.COMPLETED) {
                    return;
                }
            }
            // Headers with a null or empty key or value are dropped.
            if (Preconditions.isNullOrEmpty(key) || Preconditions.isNullOrEmpty(val)) {
                return;
            }

            // Keys starting with "mwcs-" go to responseHeaders, where checkMwcsStatus reads them.
            // Every other header goes to requestHeaders, which becomes the header map of the
            // returned Response2.
            if (key.startsWith("mwcs-")) {
                responseHeaders.put(key, val);
            } else {
                requestHeaders.put(key, val);
            }
        }

        @Override
        public void onData(final RpcCall call, byte[] val) {
            synchronized (this) {
                if (state == ClientStream.ClientStreamState.CANCELED || state == ClientStream.ClientStreamState.COMPLETED) {
                    return;
                }
            }
            // Empty chunks are skipped. Other chunks are passed to the deframer, which hands
            // complete frames to FrameForwarder.
            if (val == null || val.length <= 0) {
                return;
            }

            InputStream inputStream = Streams.toInputStream(val);
            deframer.deframe(inputStream, false);
        }

        @Override
        public void onComplete(final RpcCall call, CompleteCode completeCode) {
            synchronized (this) {
                if (state == ClientStream.ClientStreamState.CANCELED || state == ClientStream.ClientStreamState.COMPLETED) {
                    return;
                }
                state = ClientStream.ClientStreamState.COMPLETED;
            }

            Response2 response2;
            Status status;
            recordCompleteStatus(completeCode);
            checkHttp2Status(requestHeaders, responseBuilder);
            checkMwcsStatus(responseHeaders);
            stripStatusHeaders(requestHeaders);

            responseBuilder.headers(requestHeaders);
            response2 = responseBuilder.build();

            status = Status.OK;
            if (this.status != null) {
                status = this.status;
            }

            recordStats(call, session.request(), response2);

            if (listener != null) {
                listener.onHeaders(requestHeaders);
                listener.onComplete(status, response2, Collections.emptyMap());
                listener = null;
            }

            transport.removeStream(this);
        }

        private void recordCompleteStatus(CompleteCode completeCode) {
            if (status != null) {
                return;
            }
            // A known HTTP/2 error code maps to its matching status; any other code becomes
            // INTERNAL, described by the code's name.
            if (completeCode != CompleteCode.NO_ERROR) {
                com.brivazo.mwcs.library.Utils.Http2Error http2Error = com.brivazo.mwcs.library.Utils.Http2Error.forCode(completeCode.getCode());
                if (http2Error != null) {
                    status = com.brivazo.mwcs.library.Utils.Http2Error.statusForCode(completeCode.getCode());
                } else {
                    status = Status.INTERNAL.withDescription(completeCode.name());
                }
            }
        }
        private void checkHttp2Status(Map<String, String> headers, Response2.Builder responseBuilder) {
            if (status != null) {
                return;
            }

            // A missing or empty ":status" gives UNKNOWN. A value that does not parse, such as
            // "abc", gives UNKNOWN with the parse exception as its cause.
            if (!headers.containsKey(":status") || Preconditions.isNullOrEmpty(headers.get(":status"))) {
                status = Status.UNKNOWN.withDescription("Missing HTTP2 status");
            } else {
                try {
                    responseBuilder.statusCode(Integer.parseInt(headers.get(":status")));
                } catch (Throwable t) {
                    status = Status.UNKNOWN.withDescription("Wrong HTTP2 status").withCause(t);
                }
            }
        }

        private void checkMwcsStatus(Map<String, String> headers) {
            if (status != null) {
                return;
            }

            if (!headers.containsKey("mwcs-status") || Preconditions.isNullOrEmpty(headers.get("mwcs-status"))) {
                status = Status.UNKNOWN.withDescription("Missing MWCS status");
            } else {
                try {
                    int code = Integer.parseInt(headers.get("mwcs-status"));
                    // Zero leaves status unset. Any other code becomes UNKNOWN with the code and
                    // optional message as its description; for example, code 3 with message "busy"
                    // gives "3|busy", while 3 with no message gives "3".
                    if (code != 0) {
                        String message = headers.get("mwcs-message");
                        StringBuilder sb = new StringBuilder();
                        sb.append(code);
                        if (!Preconditions.isNullOrEmpty(message)) {
                            sb.append("|");
                            sb.append(message);
                        }
                        status = Status.UNKNOWN.withDescription(sb.toString());
                    }
                } catch (Throwable t) {
                    status = Status.UNKNOWN.withDescription("Wrong MWCS status|" + headers.get("mwcs-status")).withCause(t);
                }
            }
        }

        private void stripStatusHeaders(Map<String, String> headers) {
            headers.remove(":status");
            headers.remove("mwcs-status");
            headers.remove("mwcs-message");
        }

        /**
         * Adds the byte sizes of the request headers, the request body and the response headers to
         * the trace, then copies timing data from the call and session metrics. Any exception is
         * logged and never reaches onComplete.
         */
        private void recordStats(final RpcCall call, Request2 request, Response2 response) {
            try {
                if (request != null) {
                    Map<String, String> reqHeaders = request.getHeaders();
                    if (reqHeaders != null) {
                        long size = Utils.sizeOfHeaders(reqHeaders);
                        statsTrace.addBytes(size);
                    }
                    byte[] body = request.getBody();
                    if (body != null) {
                        statsTrace.addBytes(body.length);
                    }
                }
                if (response != null) {
                    Map<String, String> resHeaders = response.getHeaders();
                    long size = Utils.sizeOfHeaders(resHeaders);
                    statsTrace.addBytes(size);
                }

                statsTrace.streamId = session.getStreamId();
                // The DNS phase is recorded as zero length at the call's start time.
                statsTrace.dnsStartTime = statsTrace.callStartTime;
                statsTrace.dnsEndTime = statsTrace.dnsStartTime;
                statsTrace.netStack = NetStack.MWCS.getName();

                RequestMetrics requestMetrics = call.getRequestMetrics();
                if (requestMetrics != null) {
                    statsTrace.requestHeadersStartTime = requestMetrics.getStartRequestTime();
                    statsTrace.requestHeadersEndTime = requestMetrics.getStartRequestTime();
                    statsTrace.requestBodyStartTime = requestMetrics.getStartRequestTime();
                    statsTrace.requestBodyEndTime = requestMetrics.getStartRequestTime();
                    statsTrace.responseHeadersStartTime = requestMetrics.getReceiveHeaderTime();
                    statsTrace.responseHeadersEndTime = requestMetrics.getReceiveHeaderTime();
                    // When no data time is recorded, the response body phase is collapsed onto the
                    // header receive time.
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

                if (transport != null) {
                    SessionMetrics sessionMetrics = transport.getSessionMetrics();
                    if (sessionMetrics != null) {
                        // Connect and secure-connect phases share the same start and connected
                        // times from the session metrics captured in SessionListener.
                        statsTrace.connectStartTime = sessionMetrics.getStartConnectTime();
                        statsTrace.secureConnectStartTime = sessionMetrics.getStartConnectTime();
                        statsTrace.secureConnectEndTime = sessionMetrics.getConnectedTime();
                        statsTrace.connectEndTime = sessionMetrics.getConnectedTime();
                    } else {
                        log.logFormatted(Level.WARNING, "StatsTrace session metrics get fail");
                    }

                    statsTrace.host = transport.getHostName();
                    statsTrace.remoteIp = transport.getRemoteHost();
                    statsTrace.remotePort = transport.getRemotePort();
                }
            } catch (Throwable t) {
                log.log(Level.WARNING, "StatsTrace fail ", t);
            }
        }

        class FrameForwarder implements MessageDeframer.Listener {
            @Override
            public void onFrame(InputStream inputStream) {
                // Frames that arrive with no listener are dropped. Each new frame replaces the
                // builder's body, so the built response holds only the last frame.
                if (listener != null) {
                    final byte[] bytes = Streams.toByteArray(inputStream);
                    responseBuilder.body(bytes);
                    listener.onData(bytes);
                }
            }

            @Override
            public void onBytesRead(long realLength) {
                if (statsTrace != null) {
                    statsTrace.addReadBytes(realLength);
                }
            }
        }//FrameForwarder

    }//ClientStreamImpl

    /**
     * Handles callbacks from the Session for this transport. Every close or error ends in
     * shutdown(), and successful connects or some close reasons are recorded for the address in
     * the ban store.
     */
    private class SessionListener implements ConnectionCallback {
        @Override
        public void onConnected(long ts) {
            final Session currentSession;
            final TransportListener currentCallback;
            synchronized (lock) {
                currentSession = session;
                currentCallback = callback;
            }

            if (currentSession != null) {
                try {
                    // Metrics saved here are what recordStats later reads for connect timings; a
                    // failure to read them is only logged.
                    sessionMetrics = currentSession.getSessionMetrics();
                } catch (Throwable t) {
                    log.logFormatted(Level.WARNING, "Get session metrics from native fail");
                }
            }

            if (currentCallback != null) {
                currentCallback.onTransportReady();
            }

            notifyListener(true);
        }

        @Override
        public void onClosed(CloseReason reason) {


            try {
                // Reads the field without the lock. Any failure, including a session that shutdown
                // has already cleared, is caught and logged.
                sessionMetrics = session.getSessionMetrics();
            } catch (Throwable t) {
                log.logFormatted(Level.WARNING, "Get session metrics from native fail");
            }

            // CONNECT_REUSE_ERROR only resets the store, and the listed reasons leave it
            // untouched. Any other reason both resets and clears it.
            switch (reason) {
                case CONNECT_REUSE_ERROR:
                    secretStore.reset();
                    break;
                case DONE:
                case NOT_ENOUGH_MEM:
                case NOT_ENOUGH_MEM_2:
                case CONNECT_ERROR:
                case CONNECT_TIME_OUT:
                case TIME_OUT:
                case NET_CLOSE:
                case BIND_ERROR:
                case SEND_ERROR:
                    break;
                default:
                    secretStore.reset();
                    secretStore.clear();
                    break;
            }

            NetworkMonitor networkMonitor = PlatformEnv.getInstance().getNetworkMonitor();
            // A failed result for the address is recorded only while the network is available, and
            // only for the three listed ordinals.
            if (networkMonitor.isNetworkAvailable()) {
                // these close reasons are reported as a failed attempt on the address
                switch (reason.ordinal()) {
                    case 3:
                    case 4:
                    case 6:
                        notifyListener(false);
                        break;
                    default:
                        break;
                }
            }


            // Every close ends the transport, with the close reason's name used as the status
            // description.
            shutdown(Status.UNAVAILABLE.withDescription(reason.name()));
        }

        @Override
        public void onError(String message) {
            shutdown(Status.UNAVAILABLE.withDescription(message));
        }

        @Override
        public void onPingAck(String pingContent) {
            // An ack resolves the pending ping only when its content equals the ping name. A
            // mismatched ack is logged and leaves the ping pending.
            CallbackQueue pingAck = null;
            synchronized (lock) {
                if (pendingPing != null) {
                    if (pendingPing.getName().equals(pingContent)) {
                        pingAck = pendingPing;
                        pendingPing = null;
                    } else {
                        log.logFormatted(Level.WARNING, "Received unexpected ping ack.  Expecting %s, got %s", pendingPing.getName(), pingContent);
                    }
                } else {
                    log.logFormatted(Level.WARNING, "Received unexpected ping ack. No ping outstanding");
                }
            }
            if (pingAck != null) {
                pingAck.complete();
            }
        }

        @Override
        public void onSaveTicket(byte[] serverPK, int pkVersion) {
            try {
                // Saves the server public key and its version for the next start(); a failure is
                // logged and not thrown.
                secretStore.updateServerPublicKey(serverPK, pkVersion);
            } catch (Exception e) {
                if (log.isLoggable(Level.SEVERE)) {
                    log.log(Level.SEVERE, "save reuse entity fail", e);
                }
            }
        }

        @Override
        public void onSaveSecret(byte[] ticket, byte[] aesKey, long creatTime, byte[] socketId) {
            try {
                // Saves the AES key and ticket with their creation time so the next start() can
                // reuse them; the socket id is not used.
                secretStore.updateTicket(aesKey, ticket, creatTime);
            } catch (Exception e) {
                if (log.isLoggable(Level.SEVERE)) {
                    log.log(Level.SEVERE, "save reuse entity fail", e);
                }
            }
        }

        @Override
        public void onPush(int bizCode, int seq, Map<Integer, String> headers, int timestamp, int compression, byte[] body) {
            // Each push is passed to the shared push manager first, and then to the analysis
            // callback if one is set.
            PushMessage pushMessage = PushMessage.newBuilder().bizCode(bizCode).headers(headers).seq(seq).timestamp(timestamp).compression(compression).body(body).build();

            DataProducer pushManager = PlatformEnv.getInstance().getPushManager();
            pushManager.dispatch(pushMessage);

            final AnalysisCallback currentCallback;
            synchronized (lock) {
                currentCallback = analysisCallback;
            }
            if (currentCallback != null) {
                currentCallback.onMetadata(bizCode, seq, headers, timestamp, compression, body);
            }
        }

        /**
         * Derives host and port the same way as getRemoteHost and getRemotePort, then records
         * success or failure for that pair when a ban store is present.
         */
        private void notifyListener(boolean ok) {
            InetAddress addr = address.getAddress();
            String remoteHost;
            if (addr != null) {
                remoteHost = addr.getHostAddress();
            } else {
                remoteHost = address.getHostName();
            }
            short port = (short) address.getPort();
            if (ipBanStore != null) {
                ipBanStore.recordResult(remoteHost, port, ok);
            }
        }
    }//SessionListener

}//SessionTransport
