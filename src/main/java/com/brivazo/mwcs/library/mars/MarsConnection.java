/*
 * Keeps one process-wide connection to a server through the Mars library and the MarsSession
 * helper. Construction registers MarsLogicCallback with the app, stn and sdt logic layers and
 * starts Mars; if that throws, initFailed makes connect do nothing and newStream return failing
 * streams. connect restarts the session only when the host or ports differ from the stored ones,
 * and sets reset so that the next newStream marks its stream as started. MarsConnectionCallback
 * then receives session events: connection, close and error update connected, reset and
 * sessionMetrics under lock and report transport stats, ticket and secret saves go to the secret
 * store, and pushes go to the push manager and the analysis callback.
 */
package com.brivazo.mwcs.library.mars;

import com.brivazo.mwcs.AnalysisCallback;
import com.brivazo.mwcs.CallContext;
import com.brivazo.mwcs.ClientConfig;
import com.brivazo.mwcs.ConnectivityCallback;
import com.brivazo.mwcs.ConnectivityState;
import com.brivazo.mwcs.Status;
import com.brivazo.mwcs.StatsTraceTransport;
import com.brivazo.mwcs.Call.CallOptions;
import com.brivazo.mwcs.library.ClientStream;
import com.brivazo.mwcs.library.FailingClientTransport;
import com.brivazo.mwcs.library.LogIdentifiable;
import com.brivazo.mwcs.library.Request2;
import com.brivazo.mwcs.library.SecretStoreManager;
import com.brivazo.mwcs.library.Utils;
import com.brivazo.mwcs.library.model.SessionMetrics;
import com.brivazo.mwcs.library.PlatformEnv;
import com.brivazo.mwcs.library.push.PushHandler;
import com.brivazo.mwcs.library.push.PushMessage;
import com.brivazo.mwcs.library.status.CloseReason;
import com.brivazo.mwcs.library.ConnectionCallback;
import com.brivazo.mwpsdk.api.EasyRemote;
import com.brivazo.mwpsdk.api.NetStack;
import com.brivazo.mwcs.util.Preconditions;
import com.tencent.mars.Mars;
import com.tencent.mars.app.AppLogic;
import com.tencent.mars.sdt.SdtLogic;
import com.tencent.mars.stn.StnLogic;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public class MarsConnection implements LogIdentifiable {

    private static final PlatformEnv log = PlatformEnv.getInstance();

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed object.
     */
    private static volatile MarsConnection instance;

    /**
     * connected becomes true in onConnected and false on shutdown or restart. reset is true after
     * a restart or shutdown until newStream consumes it.
     */
    private volatile boolean connected;
    private volatile boolean reset;
    private volatile boolean initFailed = false;

    private final Object lock = new Object();

    private String host;
    private int[] ports;
    private ClientConfig clientConfig;
    private ConnectivityCallback connectivityListener;
    private PushHandler pushHandler;
    private SessionMetrics sessionMetrics;

    /**
     * Private so that getInstance is the only way to create the connection, and Mars is
     * initialized once per instance.
     */
    private MarsConnection() {
        initMars();
    }

    public static MarsConnection getInstance() {
        if (instance == null) {
            synchronized (MarsConnection.class) {
                if (instance == null) {
                    instance = new MarsConnection();
                }
            }
        }
        return instance;
    }

    private void initMars() {
        try {
            MarsLogicCallback marsLogicCallback = new MarsLogicCallback();
            AppLogic.setCallBack(marsLogicCallback);
            StnLogic.setCallBack(marsLogicCallback);
            SdtLogic.setCallBack(marsLogicCallback);
            MarsSession.injectCustomLongLinkChannel();
            // Mars starts only after all three callbacks and the custom long-link channel are in
            // place.
            Mars.onCreate(true);
        } catch (Throwable tp) {
            // Once set, the flag is never cleared, so a failed start disables this connection for
            // the life of the process.
            initFailed = true;
            log.logFormatted(Level.SEVERE,"Failed to init mars enviroment, reason: %s", tp.getMessage());
        }
    }

    public void connect(ClientConfig config, String host, int[] ports) {
        // Invalid arguments are rejected before initFailed is checked, so a bad host or ports
        // throws even when Mars failed to start.
        if (Preconditions.isNullOrEmpty(host) || ports == null || ports.length == 0) {
            throw new IllegalArgumentException("Invalid host or ports to connect");
        }
        if (initFailed) {
            return;
        }
        // The config, connectivity callback and push handler are replaced on every call, even when
        // the session is not restarted.
        clientConfig = config;
        connectivityListener = config.getConnectivityCallback();
        pushHandler = PlatformEnv.getInstance().getPushManager();
        synchronized (lock) {
            // Arrays.equals compares contents, so a new array holding the same ports does not
            // trigger a restart. For example, connect("h", {443}) twice restarts once, while
            // connect("h", {443}) followed by connect("h", {8443}) restarts twice.
            if (this.host == null || this.ports == null || !host.equals(this.host)
                    || !Arrays.equals(ports, this.ports)) {

                MarsSession.reset();
                MarsSession.newInitializer()
                        .setHost(host)
                        .setPorts(ports)
                        .setMlsVersion2(config.getMlsVersion())
                        .setSessionCallback(new MarsConnectionCallback())
                        .setAnalysisCallback(config.getAnalysisCallback())
                        .start();

                this.host = host;
                this.ports = ports;

                // A restart means the next stream is the first on a new session, and the link
                // counts as down until onConnected fires.
                reset = true;
                connected = false;

                MarsSession.makesureConnected();
            }
        }
        // The MLS version is pushed to the session on every call, including calls that do not
        // restart it.
        MarsSession.setMlsVersion(config.getMlsVersion());
    }

    public ClientStream newStream(Request2 request, CallOptions options, CallContext clientContext) {
        if (initFailed) {
            // Failed initialization yields a stream that fails with UNAVAILABLE instead of
            // throwing.
            return new FailingClientTransport.FailingClientStream(Status.UNAVAILABLE.withDescription("Failed to initialize mars"));
        }

        MarsInvocation invocation = new MarsInvocation(request);
        final MarsClientStream stream = new MarsClientStream(this, invocation, clientContext);
        // The reset flag is read and cleared under the same lock as shutdown and connect, so
        // exactly one stream after each restart gets started=true. For example, after a restart,
        // stream A is created with true and stream B with false.
        synchronized (lock) {
            stream.setStarted(reset);
            if (reset) {
                reset = false;
            }
            return stream;
        }
    }

    /**
     * Returns the metrics last captured by onConnected or onClosed; it is null until one of them
     * has run.
     */
    public SessionMetrics getSessionMetrics() {
        return sessionMetrics;
    }

    public String getHost() {
        return host;
    }

    public String getIp() {
        return MarsSession.ip();
    }

    public short getPort() {
        return (short)MarsSession.port();
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Transport stats are reported here only when the session was not connected, since a session
     * that did connect already reported OK from onConnected. Afterwards connected is false and
     * reset is true, so the next stream is marked started.
     */
    private void shutdown(Status status) {
        synchronized (lock) {
            if (!isConnected()) {
                reportStats(status);
            }
            this.connected = false;
            this.reset = true;
        }
        if (log.isLoggable(Level.INFO)) {
            log.logFormatted(Level.INFO, "[%s] %s/%s is being shutdown with status %s",
                    getLogId(), host, MarsSession.ip(), status);
        }
    }

    @Override
    public String getLogId() {
        return Utils.identityString(this);
    }

    /**
     * Builds a transport trace from the current session metrics and hands it, with the given
     * status, to the configured analysis callback. Nothing is reported when metrics are null or no
     * callback is set. If connect has not stored a config, the dereference throws and the
     * exception is caught and logged like any other failure.
     */
    private void reportStats(Status status) {
        try {
            String ip = getIp();
            short port = getPort();
            String host = getHost();
            SessionMetrics sessionMetrics = getSessionMetrics();
            if (sessionMetrics != null) {
                long startConnectTime = sessionMetrics.getStartConnectTime();
                long connectedTime = sessionMetrics.getConnectedTime();

                StatsTraceTransport statsTrace = new StatsTraceTransport();
                statsTrace.remoteIp = ip;
                statsTrace.remotePort = port;
                statsTrace.host = host;
                statsTrace.netStack = NetStack.MARS.getName();
                statsTrace.mlsVersion = clientConfig.getMlsVersion().name();

                statsTrace.connectStartTime = startConnectTime;
                statsTrace.secureConnectStartTime = startConnectTime;
                statsTrace.secureConnectEndTime = connectedTime;
                // Secure and plain connect share the same start and end times, and the protocol is
                // always reported as "h2".
                statsTrace.connectEndTime = connectedTime;
                statsTrace.transportProtocol = "h2";

                AnalysisCallback analysisCallback = clientConfig.getAnalysisCallback();
                if (analysisCallback != null) {
                    if (log.isLoggable(Level.INFO)) {
                        log.logFormatted(Level.INFO, "[%s] Analysis callback transport %s %s", getLogId(), status, statsTrace.summary());
                    }
                    analysisCallback.onTransportStatus(statsTrace, status);
                }
            } else {
                log.logFormatted(Level.WARNING, "statsTraceTransport fail session metrics is null");
            }
        } catch (Throwable throwable) {
            log.log(Level.WARNING, "statsTraceTransport fail", throwable);
        }
    }

    /**
     * Overrides the defaults for connection state reports and DNS lookups; every other Mars
     * callback keeps the fixed answers from MarsSimpleCallback.
     */
    private class MarsLogicCallback extends MarsSimpleCallback {

        @Override
        public void reportConnectInfo(int status, int longlinkstatus) {
            ConnectivityState connectivityState = ConnectivityState.valueOf(longlinkstatus);
            log.logFormatted(Level.INFO, "[ConnectInfo] longlinkstatus: %s",
                    connectivityState);
            // READY registers the push handler with the package name, app key and ttid and binds
            // the user id. SHUTDOWN, IDLE and TRANSIENT_FAILURE tell it the link dropped. Any
            // other state skips the push handler but still reaches the connectivity listener
            // below.
            switch (connectivityState) {
                case READY:
                    if (pushHandler != null) {
                        pushHandler.register(PlatformEnv.getInstance().getPackageName(),
                                EasyRemote.getMState().getAppkey(), EasyRemote.getMState().getTtid());
                        pushHandler.bindUser(PlatformEnv.getInstance().getPackageName(),
                                EasyRemote.getMState().getUid());
                    }
                    break;
                case SHUTDOWN:
                case IDLE:
                case TRANSIENT_FAILURE:
                    if (pushHandler != null) {
                        pushHandler.onDisconnected();
                    }
                    break;
            }
            if (connectivityListener != null) {
                connectivityListener.onReportConnectStatus(connectivityState);
            }
        }

        @Override
        public String[] onNewDns(String host) {
            if (Preconditions.isNullOrEmpty(host)) {
                throw new IllegalArgumentException("Illegal domain name");
            }
            try {
                List<InetAddress> addrs = clientConfig.getServerInfo().lookup(host);
                if (addrs == null || addrs.isEmpty()) {
                    return null;
                }
                String[] ips = new String[addrs.size()];
                for (int i = 0; i < addrs.size(); i++) {
                    ips[i] = addrs.get(i).getHostAddress();
                }
                log.logFormatted(Level.FINE,"[%s] lookup hostname=[%s] with [%s] -> ips=[%s]",
                        "onNewDns", host, "mars", Arrays.toString(ips));
                return ips;
            } catch (UnknownHostException ex) {
                log.logFormatted(Level.WARNING, "Failed to get IPs for host: %s from httpDns", host);
            }
            return null;
        }
    }

    private class MarsConnectionCallback implements ConnectionCallback {

        @Override
        public void onConnected(long sentMoveOnTimes) {
            // Metrics and the connected flag are updated together under lock so newStream and
            // shutdown see a consistent pair.
            synchronized (lock) {
                sessionMetrics = MarsSession.getSessionMetrics();
                connected = true;
            }
            // This is the only place an OK transport status is reported.
            reportStats(Status.OK);
        }

        @Override
        public void onClosed(CloseReason reason) {

            synchronized (lock) {
                sessionMetrics = MarsSession.getSessionMetrics();
            }

            SecretStoreManager secretStoreManager = PlatformEnv.getInstance().getSecretStore();

            // The listed reasons leave the secret store untouched. CONNECT_REUSE_ERROR only resets
            // it. Every other reason both resets and clears it. Every reason then ends in shutdown
            // with UNAVAILABLE described by the reason's name.
            switch (reason) {
                case DONE:
                case NOT_ENOUGH_MEM:
                case NOT_ENOUGH_MEM_2:
                case CONNECT_ERROR:
                case CONNECT_TIME_OUT:
                case TIME_OUT:
                case NET_CLOSE:
                case BIND_ERROR:
                case SEND_ERROR:
                case MARS_FRAME_SEND_ERROR:
                case MARS_NETWORK_CHANGE:
                case MARS_RESET:
                case MARS_TASK_TIMEOUT:
                case MARS_DECODE_ERROR:
                case MARS_TIME_CHECK_SUCCESS:
                    break;
                case CONNECT_REUSE_ERROR:
                {
                    secretStoreManager.reset();
                    log.logFormatted(Level.WARNING,"clear ticket resuse error");
                    break;
                }
                default: {
                    secretStoreManager.reset();
                    secretStoreManager.clear();
                    break;
                }
            }
            shutdown(Status.UNAVAILABLE.withDescription(reason.name()));
        }

        @Override
        public void onError(String cause) {
            shutdown(Status.UNAVAILABLE.withDescription(cause));
        }

        @Override
        public void onPingAck(String from) {
            if (log.isLoggable(Level.FINE)) {
                log.logFormatted(Level.FINE, "on PING");
            }
        }

        @Override
        public void onSaveTicket(byte[] ticket, int timestamp) {
            SecretStoreManager secretStoreManager = PlatformEnv.getInstance().getSecretStore();
            try {
                secretStoreManager.updateServerPublicKey(ticket, timestamp);
            } catch (Exception e) {
                if (log.isLoggable(Level.SEVERE)) {
                    log.log(Level.SEVERE, "save reuse entity fail", e);
                }
            }
        }

        @Override
        public void onSaveSecret(byte[] sessionIV, byte[] sessionS, long timestamp, byte[] handshakeResp) {
            SecretStoreManager secretStoreManager = PlatformEnv.getInstance().getSecretStore();
            try {
                secretStoreManager.updateTicket(sessionIV, sessionS, timestamp);
            } catch (Exception e) {
                if (log.isLoggable(Level.SEVERE)) {
                    log.log(Level.SEVERE, "save reuse entity fail", e);
                }
            }
        }

        @Override
        public void onPush(int magic, int reserve, Map<Integer, String> klv, int dataCompass, int length, byte[] data) {

            PushMessage pushMessage = PushMessage
                    .newBuilder()
                    .bizCode(magic)
                    .headers(klv)
                    .seq(reserve)
                    .timestamp(dataCompass)
                    .compression(length)
                    .body(data)
                    .build();
            PlatformEnv.getInstance().getPushManager().dispatch(pushMessage);
            if (log.isLoggable(Level.FINE)) {
                log.logFormatted(Level.FINE,
                        "[%s] Received push: version=%d reserve=%d klv=%s dataCompass=%d dataLength=%d data=%s",
                        getLogId(), magic, reserve, klv, dataCompass, length, new String(data));
            }
            AnalysisCallback analysisCallback;
            // The callback is read under lock but invoked outside it, so a slow callback does not
            // block connect or newStream.
            synchronized (lock) {
                analysisCallback = clientConfig.getAnalysisCallback();
            }
            if (analysisCallback != null) {
                analysisCallback.onMetadata(magic, reserve, klv, dataCompass, length, data);
            }
        }
    }
}
