/*
 * Keeps two timers under the object's lock, one for the next ping and one for the shutdown.
 * onTransportActive arms the ping timer; when it fires, sendPing arms the shutdown timer and then
 * pings. An ack cancels the shutdown timer and arms the next ping, and a ping failure shuts the
 * transport down at once. onTransportShutdown sets a flag that stops all further timers and
 * cancels both pending ones.
 */
package com.brivazo.mwcs.library;

import com.brivazo.android.dispatchqueue.Queue2;
import com.brivazo.mwcs.Status;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Pings an active transport after keepAliveTimeMs and shuts it down as UNAVAILABLE when no ack
 * comes within keepAliveTimeoutMs. Activity restarts the wait.
 */
final class KeepAliveManager {

    private final ClientTransport transport;
    private final Queue2 scheduler;
    private final long keepAliveTimeMs;
    private final long keepAliveTimeoutMs;
    private Future<?> pingFuture;
    private Future<?> shutdownFuture;
    /**
     * Never reset once set, so a manager is not reused after shutdown.
     */
    private boolean shutdown;

    KeepAliveManager(ClientTransport transport, Queue2 scheduler, long keepAliveTimeMs, long keepAliveTimeoutMs) {
        this.transport = transport;
        this.scheduler = scheduler;
        this.keepAliveTimeMs = keepAliveTimeMs;
        this.keepAliveTimeoutMs = keepAliveTimeoutMs;
    }

    synchronized void onTransportActive() {
        if (shutdown) {
            return;
        }
        // Cancelling the pending ping restarts the full keepAliveTimeMs wait on each activity;
        // cancel(false) does not interrupt a ping task already running.
        if (pingFuture != null) {
            pingFuture.cancel(false);
        }
        pingFuture = scheduler.submit(new Callable<Object>() {
            @Override
            public Object call() {
                sendPing();
                return null;
            }
        }, keepAliveTimeMs, TimeUnit.MILLISECONDS);
    }

    synchronized void onTransportShutdown() {
        shutdown = true;
        if (pingFuture != null) {
            pingFuture.cancel(false);
            pingFuture = null;
        }
        if (shutdownFuture != null) {
            shutdownFuture.cancel(false);
            shutdownFuture = null;
        }
    }

    private void sendPing() {
        // The shutdown timer is armed under the lock before the ping goes out, so even a quick ack
        // finds a timer to cancel; the ping itself is sent outside the lock.
        synchronized (this) {
            if (shutdown) {
                return;
            }
            // Replaces any leftover timer, so only one shutdown is ever pending.
            if (shutdownFuture != null) {
                shutdownFuture.cancel(false);
            }
            // e.g. with keepAliveTimeoutMs 20000, no ack within 20 seconds shuts the transport
            // down as UNAVAILABLE.
            shutdownFuture = scheduler.submit(new Callable<Object>() {
                @Override
                public Object call() {
                    transport.shutdown(Status.UNAVAILABLE.withDescription("Keepalive failed. The connection is likely gone"));
                    return null;
                }
            }, keepAliveTimeoutMs, TimeUnit.MILLISECONDS);
        }
        transport.ping(new ClientTransport.PingCallback() {
            @Override
            public void onPingFailure(Throwable error) {
                // A failure shuts the transport down right away, without waiting for the timer.
                transport.shutdown(Status.UNAVAILABLE.withDescription("Keepalive failed").withCause(error));
            }

            @Override
            public void onPingAck(long rttNanos) {
                synchronized (KeepAliveManager.this) {
                    if (shutdownFuture != null) {
                        shutdownFuture.cancel(false);
                        shutdownFuture = null;
                    }
                }
                // Called after leaving the lock; it takes the lock again and does nothing if
                // shutdown came in the meantime.
                onTransportActive();
            }
        });
    }
}
