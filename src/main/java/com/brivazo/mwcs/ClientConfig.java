/*
 * Holds the long link's environment, server resolver, app callbacks and debug address, copied from
 * a Builder, and hands out process-wide singletons: dispatcher, transport manager, IP ban store
 * and scheduler queue. build() must run before calls are made: it stores the application context
 * statically, initialises PlatformEnv, loads the ban store, initialises the transport manager with
 * a transport factory, and registers it for network changes. env, netStack and mlsVersion may
 * change after build; they are volatile, so other threads see a change on their next read.
 */
package com.brivazo.mwcs;

import android.content.Context;

import com.brivazo.android.dispatchqueue.Queue2;
import com.brivazo.mwcs.library.ClientTransport;
import com.brivazo.mwcs.library.Dispatcher;
import com.brivazo.mwcs.library.IpBanStore;
import com.brivazo.mwcs.library.NetworkManagerImpl;
import com.brivazo.mwcs.library.NetworkMonitor;
import com.brivazo.mwcs.library.PlatformEnv;
import com.brivazo.mwcs.library.RealCall;
import com.brivazo.mwcs.library.TransportManagerImpl;
import com.brivazo.mwcs.library.Utils;
import com.brivazo.mwcs.library.mars.MarsCall;
import com.brivazo.mwpsdk.api.NetStack;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The long-link client's settings and shared parts. build() sets up the platform (native
 * libraries, network monitor) and the transport manager; newClient makes one call.
 */
public class ClientConfig {

    /**
     * Static and shared by every config; the last build() given a non-null context sets it, and it
     * stays null if no builder got one.
     */
    private static volatile Context context;

    private volatile Env env;
    private final ServerInfo serverInfo;
    private final AnalysisCallback analysisCallback;
    private final ConnectivityCallback connectivityCallback;
    private final InetSocketAddress testAddress;
    /**
     * Every config shares this one queue from Utils.
     */
    private final Queue2 scheduler = Utils.HIGH_PRIORITY_QUEUE;
    /**
     * Until set, calls use the MWCS stack and MLS V1_0.
     */
    private volatile NetStack netStack = NetStack.MWCS;
    private volatile MLSVersion mlsVersion = MLSVersion.V1_0;

    private ClientConfig(Builder builder) {
        this.env = builder.env;
        this.serverInfo = builder.serverInfo;
        this.analysisCallback = builder.analysisCallback;
        this.connectivityCallback = builder.connectivityCallback;
        this.testAddress = builder.testAddress;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * One call over the stack set last: Mars (MarsCall) or MWCS (RealCall).
     */
    public Call newClient(Call.CallOptions options) {
        // A null argument gets default options: no executor, and fail-fast and wait-for-ready both
        // false.
        Call.CallOptions callOptions = options != null ? options : new Call.CallOptions();
        // netStack is read once per call, so changing it affects only calls made afterwards.
        return netStack == NetStack.MARS ? new MarsCall(this, callOptions) : new RealCall(this, callOptions);
    }

    public Env getEnv() {
        return env;
    }

    public void setEnv(Env env) {
        this.env = env;
    }

    public ServerInfo getServerInfo() {
        return serverInfo;
    }

    public AnalysisCallback getAnalysisCallback() {
        return analysisCallback;
    }

    public ConnectivityCallback getConnectivityCallback() {
        return connectivityCallback;
    }

    /**
     * A debug server address; when it is valid, calls go to Env.TEST.
     */
    public InetSocketAddress getTestAddress() {
        return testAddress;
    }

    public NetStack getNetStack() {
        return netStack;
    }

    public void setNetStack(NetStack netStack) {
        this.netStack = netStack;
    }

    public MLSVersion getMlsVersion() {
        return mlsVersion;
    }

    public void setMlsVersion(MLSVersion mlsVersion) {
        this.mlsVersion = mlsVersion;
    }

    public Queue2 getScheduler() {
        return scheduler;
    }

    /**
     * Dispatcher, transport manager and ban store are singletons, so two configs hand out the same
     * instances.
     */
    public Dispatcher getDispatcher() {
        return Dispatcher.INSTANCE;
    }

    public TransportManagerImpl getTransportManager() {
        return TransportManagerImpl.INSTANCE;
    }

    /**
     * Ports tried for an address whose URL names none.
     */
    public List<Integer> getRouteOptions() {
        return Utils.DEFAULT_PORTS;
    }

    public IpBanStore getIpBanStore() {
        return IpBanStore.DEFAULT;
    }

    public NetworkManagerImpl.NetworkClassEnum getNetworkType() {
        // Only a NetworkManagerImpl monitor reports a network class; any other monitor gives
        // NET_UNKONWN.
        NetworkMonitor monitor = PlatformEnv.getInstance().getNetworkMonitor();
        if (monitor instanceof NetworkManagerImpl) {
            return ((NetworkManagerImpl) monitor).getNetworkClass();
        }
        return NetworkManagerImpl.NetworkClassEnum.NET_UNKONWN;
    }

    public static class Builder {
        /**
         * With no env() call the builder targets RELEASE.
         */
        private Env env = Env.RELEASE;
        private ServerInfo serverInfo;
        private Context context;
        private AnalysisCallback analysisCallback;
        private ConnectivityCallback connectivityCallback;
        private InetSocketAddress testAddress;

        public Builder env(Env env) {
            this.env = env;
            return this;
        }

        public Builder serverInfo(ServerInfo serverInfo) {
            this.serverInfo = serverInfo;
            return this;
        }

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public Builder analysisCallback(AnalysisCallback analysisCallback) {
            this.analysisCallback = analysisCallback;
            return this;
        }

        public Builder connectivityCallback(ConnectivityCallback connectivityCallback) {
            this.connectivityCallback = connectivityCallback;
            return this;
        }

        public Builder testAddress(InetSocketAddress testAddress) {
            this.testAddress = testAddress;
            return this;
        }

        /**
         * Sets up the platform once per process: a missing native library leaves the link unable
         * to connect, and calls then fail with their status instead of hanging.
         */
        public ClientConfig build() {
            ClientConfig config = new ClientConfig(this);
            if (context != null) {
                // Prefers the application context so the static field does not hold an Activity,
                // and falls back to the given context when getApplicationContext() returns null.
                ClientConfig.context = context.getApplicationContext() != null
                        ? context.getApplicationContext() : context;
                // PlatformEnv is initialised only when a context was given; without one, the steps
                // below use PlatformEnv as it already is.
                PlatformEnv.getInstance().init(ClientConfig.context);
            }
            // The ban store is loaded before it is passed to the transport factory below.
            config.getIpBanStore().load();
            // The factory takes milliseconds, so the keepalive time is converted from nanoseconds
            // and the ping timeout from seconds.
            TransportManagerImpl.INSTANCE.init(config,
                    new ClientTransport.DefaultTransportFactory(true,
                            TimeUnit.NANOSECONDS.toMillis(Utils.KEEPALIVE_TIME_NANOS),
                            TimeUnit.SECONDS.toMillis(Utils.PING_TIMEOUT_SECONDS),
                            config.getScheduler(), config.getIpBanStore(), config.getAnalysisCallback()),
                    PlatformEnv.getInstance().getPushManager(),
                    Utils.QUEUE_EXECUTOR);
            // The transport manager is registered for network changes only after it has been
            // initialised with this config.
            PlatformEnv.getInstance().getNetworkMonitor().addListener(TransportManagerImpl.INSTANCE);
            return config;
        }
    }
}
