/*
 * Keeps one `TransportSet` per resolved address and hands out transports from it. `init` must
 * supply config, factory, push handler and executor first. `getTransport` creates a set on first
 * request and attaches a `StateReporter`, which keeps push registration and the app's connectivity
 * callback in step with the set's state. `shutdown` closes every set and clears the map. On a
 * network change, `onChanged` shuts everything down and, if the network is up, reconnects to the
 * configured server. All of this runs on a serial executor.
 */
package com.brivazo.mwcs.library;

import com.brivazo.mwcs.ClientConfig;
import com.brivazo.mwcs.ConnectivityCallback;
import com.brivazo.mwcs.ConnectivityState;
import com.brivazo.mwcs.Status;
import com.brivazo.mwcs.library.push.PushHandler;
import com.brivazo.mwcs.util.Preconditions;
import com.brivazo.mwcs.util.SerialExecutor;
import com.brivazo.mwpsdk.api.EasyRemote;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Executor;
import java.util.logging.Level;

public class TransportManagerImpl implements LogIdentifiable, NetworkMonitor.ChangeListener {
    /**
     * Shared instance. Until `init` runs, `config` and `transportFactory` are null, so
     * `getTransport` and `shutdown` need `init` first.
     */
    public static final TransportManagerImpl INSTANCE = new TransportManagerImpl();

    /**
     * Concurrency level 1 fits because inserts and clears happen under `lock`; only the fast-path
     * read is unlocked.
     */
    private final ConcurrentMap<ResolvedAddress, TransportSet> transportSets = new ConcurrentHashMap
            <ResolvedAddress, TransportSet>(16, 0.75F, 1);

    private final Object lock = new Object();

    private ClientConfig config;

    private Executor executor;
    private Executor callbackExecutor;

    private ClientTransport.TransportFactory transportFactory;

    private PushHandler pushReporter;

    public void init(ClientConfig config,
                     ClientTransport.TransportFactory transportFactory,
                     PushHandler pushReporter,
                     Executor executor) {
        this.config = config;
        this.transportFactory = transportFactory;
        // A serial wrapper over the same executor, so network-change handling from successive
        // events never overlaps.
        callbackExecutor = new SerialExecutor(executor);
        this.executor = executor;
        this.pushReporter = pushReporter;
    }

    public ClientTransport getTransport(final ResolvedAddress address) {
        // First an unlocked lookup, then a second lookup under `lock`. Two threads asking for
        // equal addresses therefore get the same set and never create two.
        Preconditions.checkNotNull(address, "address");

        TransportSet result = transportSets.get(address);
        if(result!=null) {
            return result.getTransport();
        }

        synchronized (lock){
            result = transportSets.get(address);
            if(result == null) {
                // The set's termination, lost-transport and route-failure events are deliberately
                // ignored here; state is observed through the reporter instead.
                result = new TransportSet(address, config, transportFactory, executor, new TransportSet.TransportSetCallback() {
                    @Override
                    public void onTerminated(TransportSet transportSet) {
                        //nothing to do
                    }

                    @Override
                    public void onActiveTransportLost(Status status) {
                        //nothing to do
                    }

                    @Override
                    public void onAllRoutesFailed() {
                        //nothing to do
                    }
                });

                // The reporter is registered with IDLE as the source state before the set becomes
                // visible in the map.
                result.notifyWhenState(ConnectivityState.IDLE, new StateReporter(result, pushReporter, config.getConnectivityCallback()));
                transportSets.put(address, result);
            }
        }

        return result.getTransport();
    }

    public void shutdown(final Status status) {
        // The sets are removed under the lock, so a `getTransport` call that arrives meanwhile
        // builds a fresh set. Shutdown itself runs outside the lock.
        List<TransportSet> set = new ArrayList<TransportSet>();
        synchronized (lock) {
            set.addAll(transportSets.values());
            transportSets.clear();
        }

        if(!set.isEmpty()) {
            for(TransportSet transportSet:set) {
                transportSet.shutdown(status);
            }
            set.clear();
        }

        // The ban store, if configured, is saved after every set has been shut down.
        if(config.getIpBanStore()!=null) {
            config.getIpBanStore().save();
        }

        if(PlatformEnv.getInstance().isLoggable(Level.FINE)) {
            PlatformEnv.getInstance().logFormatted(Level.FINE, "[%s] Shutting down %s",
                                    getLogId(), status);
        }
    }

    @Override
    public String getLogId() {
        return Utils.identityString(this);
    }

    @Override
    public void onChanged() {
        callbackExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Everything is torn down first so that no transport on the old network stays in
                // use.
                shutdown(Status.NETWORK_CHANGED);
                try {
                    if(PlatformEnv.getInstance().getNetworkMonitor().isNetworkAvailable()) {
                        // 网络可用时重新建立到服务器的连接
                        URL address = new URL("https://" + config.getEnv().mwcs());
                        // This builds the key from the configured environment host and server info
                        // and creates the set right away, so the connection is set up before any
                        // request asks for it.
                        ResolvedAddress mAddress = new ResolvedAddress(address, config.getServerInfo());
                        getTransport(mAddress);
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    public String toString() {
        return "TransportManagerImpl{" +
                "transportSets=" + transportSets +
                '}';
    }

    /**
     * Runs whenever the set's state machine notifies it, mapping the current state to push actions
     * and the app's connectivity callback.
     */
    private static class StateReporter implements Runnable {
        private final TransportSet transportSet;
        private final ConnectivityCallback connectivityCallback;
        private final PushHandler pushHandler;

        public StateReporter(TransportSet transportSet, PushHandler pushHandler, ConnectivityCallback connectivityCallback) {
            this.transportSet = transportSet;
            this.connectivityCallback = connectivityCallback;
            this.pushHandler = pushHandler;
        }

        @Override
        public void run() {
            // Passing false reads the state without starting a connection.
            ConnectivityState state = transportSet.getState(false);
            switch (state) {
                case READY:
                    pushHandler.register(PlatformEnv.getInstance().getPackageName(),
                            EasyRemote.getMState().getAppkey(),
                            EasyRemote.getMState().getTtid());
                    // 关联推送与用户ID
                    pushHandler.bindUser(PlatformEnv.getInstance().getPackageName(),
                            EasyRemote.getMState().getUid());
                    break;
                // IDLE, SHUTDOWN and TRANSIENT_FAILURE all mark push as disconnected; CONNECTING
                // touches push neither way.
                case IDLE:
                case SHUTDOWN:
                case TRANSIENT_FAILURE:
                    pushHandler.onDisconnected();
                default:
                    break;
            }

            // The app callback is optional and sees every state, including CONNECTING.
            if(connectivityCallback!=null) {
                connectivityCallback.onReportConnectStatus(state);
            }
        }
    }
}
