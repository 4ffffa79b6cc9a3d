/*
 * Keeps at most one active transport to one address and tracks its connectivity state. When
 * nothing is connected, `getTransport` hands out a `DelayedTransport` placeholder and starts
 * connecting through routes from `RouteSelector`. Once a real `SessionTransport` reports ready it
 * replaces the placeholder. A failed attempt moves on to the next route; when routes run out, a
 * reconnect is scheduled after an exponential backoff. `lock` guards the mutable fields, and
 * `shutdown` is one-way.
 */
package com.brivazo.mwcs.library;

import com.brivazo.android.dispatchqueue.Queue2;
import com.brivazo.mwcs.AnalysisCallback;
import com.brivazo.mwcs.ClientConfig;
import com.brivazo.mwcs.ConnectivityState;
import com.brivazo.mwcs.StatsTraceTransport;
import com.brivazo.mwcs.Status;
import com.brivazo.mwcs.library.model.SessionMetrics;
import com.brivazo.mwcs.util.Preconditions;
import com.brivazo.mwcs.util.SerialExecutor;
import com.brivazo.mwpsdk.api.NetStack;

import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

/**
 * Manages the transports to one resolved address and their connectivity state.
 */
final class TransportSet implements LogIdentifiable {
    /**
     * The platform environment doubles as the logger.
     */
    private static final PlatformEnv LOG = PlatformEnv.getInstance();

    private final IpBanStore ipBanStore;
    private final ClientConfig config;
    private final ResolvedAddress address;
    private final BackoffPolicy.BackoffPolicyFactory backoffProvider;
    private final Queue2 scheduler;
    private final Executor executor;
    private final ClientTransport.TransportFactory transportFactory;
    private final RouteSelector routeSelector;

    // Prevents concurrent access among the following fields.
    private final Object lock = new Object();

    /**
     * Once set this is never cleared; afterwards `getTransport` returns `shutdownTransport` and
     * the state stays SHUTDOWN.
     */
    private boolean shutdown;

    /**
     * The route used for the next connect attempt.  This may be {@code null}.
     */
    private ServerAddress selectedRoute;

    /**
     * Created on the first reconnect and set back to null when a transport becomes ready, so each
     * new run of failures starts again from the initial backoff.
     */
    private BackoffPolicy backoffPolicy;

    /**
     * At most one reconnect may be pending; `scheduleReconnect` checks this and the task clears
     * the field when it runs.
     */
    private Future<?> reconnectTask;

    private final StateMachine stateMachine = new StateMachine();

    /**
     * The transports that have not yet terminated.  It's a superset of
     * activeTransport.
     */
    private final Collection<ClientTransport> transports = new ArrayList<ClientTransport>();

    /**
     * The transport for new outgoing streams, or null.
     */
    private volatile ClientTransport activeTransport;

    /**
     * Set to null by `shutdown`, so `onTerminated` fires at most once.
     */
    private TransportSetCallback callback;

    interface TransportSetCallback {

        void onTerminated(TransportSet transportSet);

        void onActiveTransportLost(Status status);

        void onAllRoutesFailed();
    }

    private static final Status SHUTDOWN_STATUS = Status.UNAVAILABLE.withDescription("TransportSet shutdown");

    /**
     * One shared failing transport per class. Every set after shutdown returns it, and it fails
     * new streams with `SHUTDOWN_STATUS`.
     */
    private static final ClientTransport shutdownTransport = new FailingClientTransport(SHUTDOWN_STATUS);

    public TransportSet(ResolvedAddress addressGroup,
                        ClientConfig config,
                        ClientTransport.TransportFactory transportFactory,
                        Executor executor,
                        TransportSetCallback callback) {
        this.config = config;
        this.address = addressGroup;
        this.ipBanStore = config.getIpBanStore();
        this.routeSelector = new RouteSelector(addressGroup, ipBanStore, config.getRouteOptions());
        this.backoffProvider = new ExponentialBackoffPolicy.ExponentialBackoffPolicyFactory();
        this.scheduler = config.getScheduler();
        // The serial wrapper delivers state-change callbacks in order.
        this.executor = new SerialExecutor(executor);
        this.callback = callback;
        this.transportFactory = transportFactory;
    }

    /**
     * Get a transport for a new RPC.
     */
    ClientTransport getTransport() {
        // Fast path: a volatile read with no locking when a transport, real or placeholder, is
        // already active.
        ClientTransport savedTransport = activeTransport;
        if (savedTransport != null) {
            return savedTransport;
        }
        synchronized (lock) {
            // Checked again under the lock, since another thread may have created a placeholder in
            // the meantime.
            if (activeTransport != null) {
                return activeTransport;
            } else if (shutdown) {
                return shutdownTransport;
            } else {
                // Creates the placeholder and tracks it in `transports`; its shutdown listener
                // removes it again. It becomes active before connecting, so concurrent callers
                // share it and no second attempt starts.
                stateMachine.setState(ConnectivityState.CONNECTING);
                DelayedTransport delayedTransport = new DelayedTransport(config.getScheduler());
                transports.add(delayedTransport);
                delayedTransport.setListener(new TransportShutdownListener(delayedTransport));
                activeTransport = delayedTransport;
                connectWithRoute(delayedTransport);
                return delayedTransport;
            }
        }
    }

    /**
     * Sets the state to SHUTDOWN and shuts down the active transport.
     * {@link #transports} won't grow from this state.
     */
    public void shutdown(Status reason) {
        ClientTransport savedTransport;
        TransportSetCallback savedCallback;
        synchronized (lock) {
            if (shutdown) {
                return;
            }
            // Callbacks are cleared along with the state change, so no listener sees later states.
            stateMachine.setState(ConnectivityState.SHUTDOWN);
            stateMachine.clearCallbacks();

            savedTransport = activeTransport;
            activeTransport = null;

            savedCallback = callback;
            callback = null;

            shutdown = true;
        }

        // The transport shutdown and the termination callback run outside the lock, using
        // references saved inside it.
        if (savedTransport != null) {
            savedTransport.shutdown(reason);
        }

        if (savedCallback != null) {
            savedCallback.onTerminated(this);
        }
    }

    private void connectWithRoute(DelayedTransport delayedTransport) {
        ServerAddress route;
        synchronized (lock) {
            // A remembered route is retried before asking the selector. The route is cleared on
            // success or when an attempt on it fails.
            route = selectedRoute;
        }

        if (route == null) {
            try {
                route = routeSelector.nextRoute();
            } catch (Throwable t) {
                // For an unknown host only the message is logged, without the stack trace, because
                // this failure is expected when DNS is unavailable.
                if(t instanceof UnknownHostException) {
                    LOG.log(Level.WARNING, "Select route error :" + t.getMessage());
                }else {
                    LOG.log(Level.WARNING, "Select route error :", t);
                }

                // With no route available, the set goes straight into backoff instead of failing
                // the placeholder.
                scheduleReconnect(delayedTransport, Status.UNAVAILABLE.withDescription("Route selector failed")
                        .withCause(t));
                return;
            }
        }

        synchronized (lock) {
            selectedRoute = route;
        }
        startTransport(delayedTransport, route);
    }

    private void startTransport(DelayedTransport delayedTransport, ServerAddress server) {
        // The factory must return a `SessionTransport`. The URL host is passed along with the
        // socket address, so the connection can name the host while using the resolved IP.
        final SessionTransport transport = (SessionTransport) transportFactory.createTransport(config,
                server.getSocketAddress(),
                server.getAddress().getUrl().getHost());
        transports.add(transport);
        // The listener links this attempt back to its placeholder, so readiness or failure can
        // update it.
        transport.start(new RealTransportListener(transport, delayedTransport, server.getSocketAddress()));
    }

    /** Puts the delayed transport into backoff and schedules a reconnect. */
    private void scheduleReconnect(final DelayedTransport delayedTransport, Status status) {
        // The selector is reset so the attempt after backoff starts from the first route again.
        routeSelector.reset();

        delayedTransport.setBackoff(status);
        synchronized (lock) {
            // After shutdown, no state change or reconnect is scheduled.
            if (shutdown) {
                return;
            }
            stateMachine.setState(ConnectivityState.TRANSIENT_FAILURE);
            if (backoffPolicy == null) {
                backoffPolicy = backoffProvider.newBackoffPolicy();
            }
            long delayMillis = backoffPolicy.nextBackoff();
            // A second failure while a reconnect is pending breaks this check with an exception.
            Preconditions.checkState(reconnectTask == null, "previous reconnectTask is not done");



            class ReconnectTask implements Callable {

                @Override
                public Object call() {
                    try {
                        delayedTransport.clearBackoff();
                        synchronized (lock) {
                            reconnectTask = null;
                            if (!shutdown) {
                                stateMachine.setState(ConnectivityState.CONNECTING);
                            }
                            connectWithRoute(delayedTransport);
                        }
                    } catch (Throwable ex) {
                        LOG.log(Level.WARNING, "Exception handling end of backoff", ex);
                    }
                    return null;
                }
            }

            // This hands the task to the configured scheduler, which runs it after `delayMillis`.
            reconnectTask = scheduler.submit(new ReconnectTask(), delayMillis, TimeUnit.MILLISECONDS);
        }
    }

    public ConnectivityState getState(boolean requestConnection) {
        // Asking for a connection only starts one from IDLE; the returned state is read afterwards
        // and may already be CONNECTING.
        if(requestConnection) {
            boolean isNeedConnect;
            synchronized (lock) {
                isNeedConnect = stateMachine.getState() == ConnectivityState.IDLE;
            }

            if(isNeedConnect) {
                getTransport();
            }
        }

        synchronized (lock) {
            return stateMachine.getState();
        }
    }

    public void notifyWhenState(ConnectivityState source, Runnable callback) {
        // The callback runs on this set's serial executor.
        stateMachine.notifyWhenStateChanged(callback, executor, source);
    }

    @Override
    public String getLogId() {
        return Utils.identityString(this);
    }

    /**
     * Callers hold `lock`. Passing false lets a reconnect that is already running finish.
     */
    private void cancelReconnect() {
        if (reconnectTask != null) {
            reconnectTask.cancel(false);
            reconnectTask = null;
        }
    }

    private void reportStats(ClientTransport transport, Status status) {
        // Reports connect timings only for real session transports with metrics; errors are
        // logged, so reporting never disturbs connection handling.
        try {
            if(transport!=null && (transport instanceof SessionTransport)) {
                SessionTransport sessionTransport = (SessionTransport)transport;
                String ip = sessionTransport.getRemoteHost();
                short port = sessionTransport.getRemotePort();
                String host = sessionTransport.getHostName();
                SessionMetrics metrics = sessionTransport.getSessionMetrics();
                if(metrics!=null) {
                    long startConn = metrics.getStartConnectTime();
                    long connected = metrics.getConnectedTime();
                    StatsTraceTransport trace = new StatsTraceTransport();
                    trace.remoteIp = ip;
                    trace.remotePort = port;
                    trace.host = host;//域名
                    trace.netStack = NetStack.MWCS.getName();//协议
                    trace.networkType = config.getNetworkType().name();//网络环境
                    trace.connectStartTime = startConn;//开始建立
                    // The secure-connect times reuse the plain connect times, as no separate
                    // handshake timing is read.
                    trace.secureConnectStartTime = startConn;
                    trace.connectEndTime = connected;//建立完成
                    trace.secureConnectEndTime = connected;
                    trace.transportProtocol = "h2";//传输协议
                    AnalysisCallback callback = config.getAnalysisCallback();
                    if(callback!=null) {
                        if(LOG.isLoggable(Level.INFO)) {
                            LOG.logFormatted(Level.INFO, "[%s] Analysis callback transport %s %s", transport.getLogId(), status, trace.summary());
                        }
                        callback.onTransportStatus(trace, status);
                    }
                } else {
                    LOG.log(Level.WARNING, "statsTraceTransport fail session metrics is null");
                }
            } else {
                LOG.log(Level.WARNING, "statsTraceTransport fail not real transport");
            }
        } catch (Throwable throwable) {
            LOG.log(Level.WARNING, "statsTraceTransport fail", throwable);
        }
    }

    private boolean hasMoreRoutes(Status status) {
        // The status is ignored; the answer depends only on whether the selector has another
        // route.
        if(routeSelector.hasNextRoute()) {
            return true;
        }
        return false;
    }

    /**
     * Base listener for every tracked transport: it drops the transport from `transports` when it
     * ends. Once shut down with nothing left, a pending reconnect is cancelled.
     */
    private class TransportShutdownListener implements ClientTransport.TransportListener {
        protected final ClientTransport transport;

        public TransportShutdownListener(ClientTransport transport) {
            this.transport = transport;
        }

        @Override
        public void onTransportReady() {}

        @Override
        public void onTransportShutdown(Status status) {
            synchronized (lock) {
                transports.remove(transport);
                if (shutdown && transports.isEmpty()) {
                    cancelReconnect();
                }
            }
        }
    }

    /**
     * Listener for a real transport; `attempt` is the placeholder this connection was started for.
     */
    private class RealTransportListener extends TransportShutdownListener {
        private final DelayedTransport attempt;
        private final SocketAddress remoteAddress;

        public RealTransportListener(ClientTransport transport, DelayedTransport attempt, SocketAddress address) {
            super(transport);
            this.remoteAddress = address;
            this.attempt = attempt;
        }

        @Override
        public void onTransportReady() {
            if(LOG.isLoggable(Level.INFO)) {
                LOG.logFormatted(Level.INFO, "[%s] connect success %s", transport.getLogId(), remoteAddress);
            }

            super.onTransportReady();

            reportStats(transport, Status.OK);

            boolean savedShutdown;
            synchronized (lock) {
                savedShutdown = shutdown;
                // Success resets the backoff and forgets the route, so the next failure starts
                // fresh.
                backoffPolicy = null;
                selectedRoute = null;
                // The real transport replaces the placeholder only if the placeholder is still
                // active; a shutdown in between leaves `activeTransport` null.
                if (activeTransport == attempt) {
                    activeTransport = transport;
                }
                if (!savedShutdown) {
                    stateMachine.setState(ConnectivityState.READY);
                }
            }
            // The real transport goes to the placeholder before the placeholder shuts down.
            attempt.setTransport(transport);
            attempt.shutdown(Status.UNAVAILABLE.withDescription("RealTransport is ready"));
            // If the set shut down while connecting, the new transport is closed right away.
            if (savedShutdown) {
                transport.shutdown(SHUTDOWN_STATUS);
            }
        }

        @Override
        public void onTransportShutdown(Status status) {
            boolean allUsedRoutesBroken = false;
            boolean activeTransportLost = true;
            TransportSetCallback savedCallback;
            if(LOG.isLoggable(Level.INFO)) {
                LOG.logFormatted(Level.INFO, "[%s] %s for %s is being shutdown with status %s",
                                        getLogId(), transport.getLogId(), remoteAddress, status);
            }
            super.onTransportShutdown(status);


            synchronized (lock) {
                // Three cases: the active real transport dropped; the placeholder's attempt
                // failed; or a stale transport ended. Only the first counts as losing the active
                // transport.
                if (activeTransport == transport) {
                    //断开连接的是一个正常工作transport
                    Preconditions.checkState(!shutdown, "unexpected shutdown state");
                    // IDLE with no active transport means the next `getTransport` builds a new
                    // placeholder and reconnects.
                    stateMachine.setState(ConnectivityState.IDLE);
                    activeTransport = null;
                } else {
                    if (activeTransport == attempt) {
                        //还未连接成功但尝试去连接的时候断开连接，代表线路可能出现异常，需要记录
                        Preconditions.checkState(!shutdown, "unexpected shutdown state");
                        reportStats(transport, status);
                        selectedRoute = null;
                        if (hasMoreRoutes(status)) {
                            stateMachine.setState(ConnectivityState.CONNECTING);
                            // The next route is tried at once, still under the lock, with the same
                            // placeholder.
                            connectWithRoute(attempt);
                        } else {
                            allUsedRoutesBroken = true;
                        }
                    }
                    activeTransportLost = false;
                }

                savedCallback = callback;
            }

            if (allUsedRoutesBroken) {
                // These run outside the lock: `scheduleReconnect` takes the lock itself, and
                // callbacks should not run while holding it.
                scheduleReconnect(attempt, status);
                if(savedCallback!=null) {
                    savedCallback.onAllRoutesFailed();
                }
            }

            if (activeTransportLost && savedCallback != null) {
                savedCallback.onActiveTransportLost(status);
            }
        }
    }
}
