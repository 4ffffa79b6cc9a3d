/*
 * Declares what a client transport offers and builds the default one. A transport hands out a
 * ClientStream for each request, answers pings with a round-trip time or an error, reports its
 * idle time and shuts down with a Status. TransportListener hears when the transport becomes ready
 * and when it shuts down. DefaultTransportFactory keeps keep-alive settings and shared
 * collaborators, so every address it is asked for gets a SessionTransport configured the same way.
 */
package com.brivazo.mwcs.library;

import com.brivazo.android.dispatchqueue.Queue2;
import com.brivazo.mwcs.AnalysisCallback;
import com.brivazo.mwcs.Call;
import com.brivazo.mwcs.CallContext;
import com.brivazo.mwcs.ClientConfig;
import com.brivazo.mwcs.Status;

import java.net.InetSocketAddress;

public interface ClientTransport extends LogIdentifiable {

    interface TransportListener {
        void onTransportReady();
        void onTransportShutdown(Status status);
    }

    interface TransportFactory {
        ClientTransport createTransport(ClientConfig config, InetSocketAddress socketAddress, String authority);
    }

    interface PingCallback {
        void onPingFailure(Throwable error);
        void onPingAck(long rttNanos);
    }

    ClientStream newStream(Request2 request, Call.CallOptions options, CallContext context);

    void ping(PingCallback callback);

    long getIdleTime();

    void shutdown(Status status);

    class DefaultTransportFactory implements TransportFactory {
        private boolean keepAliveEnabled;
        private long keepAliveTimeMs;
        private long keepAliveTimeoutMs;
        private Queue2 dispatchQueue;
        private IpBanStore ipBanStore;
        private AnalysisCallback analysisCallback;

        public DefaultTransportFactory(boolean keepAliveEnabled, long keepAliveTimeMs,
                                       long keepAliveTimeoutMs, Queue2 dispatchQueue, IpBanStore ipBanStore, AnalysisCallback callback) {
            this.keepAliveEnabled = keepAliveEnabled;
            this.keepAliveTimeMs = keepAliveTimeMs;
            this.keepAliveTimeoutMs = keepAliveTimeoutMs;
            this.dispatchQueue = dispatchQueue;
            this.ipBanStore = ipBanStore;
            this.analysisCallback = callback;
        }

        @Override
        public ClientTransport createTransport(ClientConfig config, InetSocketAddress socketAddress, String authority) {
            // The platform singleton is looked up on each call rather than kept in a field, so
            // each new transport gets the secret store the platform holds at creation time.
            PlatformEnv platformEnv = PlatformEnv.getInstance();

            SecretStoreManager secretStore = platformEnv.getSecretStore();

            SessionTransport sessionTransport = new SessionTransport(config, socketAddress, authority, dispatchQueue, secretStore, ipBanStore, analysisCallback);
            // Keep-alive is applied after construction but before the transport is returned, so
            // callers never receive one without these settings.
            sessionTransport.configureKeepAlive(keepAliveEnabled, keepAliveTimeMs, keepAliveTimeoutMs);
            return sessionTransport;
        }
    }

}
