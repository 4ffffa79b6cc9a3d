/*
 * Stands in for a client transport that is not ready yet. newStream queues DelayedStream
 * placeholders under one lock until setTransport supplies the real transport. The queued streams
 * are then recreated on it through the dispatch queue, and the listener is told the transport is
 * ready. setBackoff fails waiting streams that do not ask to wait for readiness, and shutdown
 * cancels whatever is still queued. Each DelayedStream buffers the calls made on it until it gets
 * a real stream, then replays them in order.
 */
package com.brivazo.mwcs.library;

import com.brivazo.android.dispatchqueue.Queue2;
import com.brivazo.mwcs.Call;
import com.brivazo.mwcs.CallContext;
import com.brivazo.mwcs.Status;
import com.brivazo.mwcs.util.Preconditions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.logging.Level;

class DelayedTransport implements ClientTransport  {

    /**
     * Guards realTransport, shutdown, listener, backoffStatus and pendingStreams; DelayedStream
     * synchronizes on itself instead.
     */
    private final Object lock = new Object();

    private ClientTransport realTransport;
    private boolean shutdown;
    private TransportListener listener;
    private Queue2 dispatchQueue;

    public DelayedTransport(Queue2 dispatchQueue) {
        this.dispatchQueue = dispatchQueue;
    }

    public void setListener(TransportListener listener) {
        Preconditions.checkNotNull(listener, "Callback");
        this.listener = listener;
    }
    private Status backoffStatus;
    /**
     * Insertion-ordered, so streams are recreated in the order they were requested. It becomes
     * null once the transport is set or shut down, which is why every use checks for null.
     */
    private Collection<DelayedStream> pendingStreams = new LinkedHashSet<>();

    private static final Status SHUTDOWN_STATUS = Status.UNAVAILABLE.withDescription("Transport shutdown");

    @Override
    public ClientStream newStream(Request2 request, Call.CallOptions options, CallContext context) {
        // The first read happens without the lock as a fast path. When it is null, the field is
        // read again under the lock before deciding to queue.
        ClientTransport savedTransport = realTransport;

        if (savedTransport == null) {
            synchronized (lock) {
                savedTransport = realTransport;
                if (savedTransport == null && !shutdown) {
                    // While a backoff is recorded, calls that do not wait for readiness fail at
                    // once with the backoff status instead of being queued; wait-for-ready calls
                    // are still queued.
                    if (backoffStatus != null && !options.isWaitForReady()) {
                        return new FailingClientTransport.FailingClientStream(backoffStatus);
                    }
                    DelayedStream delayedStream = new DelayedStream(this, request, options, context);
                    pendingStreams.add(delayedStream);

                    return delayedStream;
                }

            }
        }

        // Reached when a real transport exists, or when the transport was shut down without one.
        // In the second case the caller gets a stream that fails with UNAVAILABLE.
        if (savedTransport != null) {
            return savedTransport.newStream(request, options, context);
        } else {
            return new FailingClientTransport.FailingClientStream(Status.UNAVAILABLE.withDescription("Transport shutdown"));
        }
    }


    @Override
    public void shutdown(Status status) {
        Collection<DelayedStream> savedPendingStreams = null;

        // Only the first shutdown has any effect. It takes the queued streams, then notifies and
        // drops the listener, all while holding the lock.
        synchronized (lock) {
            if (shutdown) {
                return;
            }
            shutdown = true;

            if (pendingStreams != null) {
                savedPendingStreams = pendingStreams;
                pendingStreams = null;
            }

            if (listener != null) {
                listener.onTransportShutdown(status);
                listener = null;
            }
        }

        // Streams are cancelled after leaving the lock, because cancelling can call back into
        // stream listeners. If a real transport was set earlier, pendingStreams is already null,
        // so nothing is cancelled and the real transport is left running.
        if (savedPendingStreams != null) {
            for (DelayedStream delayedStream : savedPendingStreams) {
                delayedStream.cancel(status);
            }
        }

        if (PlatformEnv.getInstance().isLoggable(Level.INFO)) {
            PlatformEnv.getInstance().logFormatted(Level.INFO, "[%s] Shutting down %s", getLogId(), status);
        }
    }

    void setTransport(ClientTransport transport) {
        synchronized (lock) {
            // Only the first non-null transport is kept; later calls and null arguments are
            // ignored.
            if (realTransport != null) {
                return;
            }

            if (transport == null) {
                return;
            }

            realTransport = transport;

            // Streams are recreated on the dispatch queue rather than inside this lock. The
            // captured collection is unreachable from the field once it is cleared below, and
            // newStream no longer queues because realTransport is set.
            if (pendingStreams != null && !pendingStreams.isEmpty()) {
                final Collection<DelayedStream> streams  = pendingStreams;


                class SetTransportTask implements Runnable {

                    @Override
                    public void run() {

                        for (DelayedStream delayedStream : streams) {
                            delayedStream.createRealStream(transport);
                        }
                    }
                }
                dispatchQueue.async(new SetTransportTask());
            }
            pendingStreams = null;
            // No ready notification is sent after shutdown, since shutdown already reported to the
            // listener and dropped it.
            if (!shutdown) {
                listener.onTransportReady();
            }
        }

    }

    public void setBackoff(Status status) {
        synchronized (lock) {
            if (shutdown) {
                return;
            }

            // The recorded backoff status keeps only the cause of the given status, under a fixed
            // UNAVAILABLE description. Later non-waiting newStream calls receive it.
            backoffStatus = Status.UNAVAILABLE.withDescription("Transport backoff").withCause(status.getCause());
            final List<DelayedStream> retryStreams = new ArrayList<>();

            // Only streams without wait-for-ready are removed and failed, and they fail with the
            // status passed in. Wait-for-ready streams stay queued for setTransport.
            if (pendingStreams != null && !pendingStreams.isEmpty()) {
                Iterator<DelayedStream> iterator = pendingStreams.iterator();
                while (iterator.hasNext()) {
                    DelayedStream stream = iterator.next();
                    if (!stream.options.isWaitForReady()) {
                        retryStreams.add(stream);
                        iterator.remove();
                    }
                }

                class BackoffTask implements Runnable {

                    @Override
                    public void run() {
                        for (DelayedStream stream : retryStreams) {
                            stream.setRealStream(new FailingClientTransport.FailingClientStream(status));
                        }
                    }
                }

                dispatchQueue.async(new BackoffTask());
            }
        }
    }

    public void clearBackoff() {
        synchronized (lock) {
            // Once cleared, newStream queues every call again until the next setBackoff.
            backoffStatus = null;
        }
    }

    @Override
    public String getLogId() {
        return Utils.identityString(this);
    }

    @Override
    public long getIdleTime() {
        return 0;
    }

    @Override
    public void ping(PingCallback callback) {

    }

    /**
     * Placeholder stream that records setListener and cancel until a real stream exists. Calls
     * wait in pending and are replayed by drainPending; once drained is true, new calls run
     * directly.
     */
    private static class DelayedStream implements ClientStream {


        /**
         * Set at most once: either by setRealStream, or by cancel (to a no-op stream) when nothing
         * is attached yet. Any later setRealStream is ignored.
         */
        private ClientStream realStream;
        private ClientStream.Listener listener;
        /**
         * Once this is set, a listener attached later is completed with this status immediately.
         */
        private Status cancelStatus;
        private List<Runnable> pending = new ArrayList<>();
        private boolean drained = false;
        private final Call.CallOptions options;
        private final Request2 request;
        private final CallContext context;

        public DelayedStream(DelayedTransport delayedTransport, Request2 request, Call.CallOptions options, CallContext context) {
            this.options = options;
            this.request = request;
            this.context = context;
        }

        @Override
        public void setListener(final ClientStream.Listener listener) {
            Preconditions.checkNotNull(listener, "Callback");

            Status savedError;
            boolean savedDrained;
            synchronized (this) {
                this.listener = listener;
                savedError = cancelStatus;
                savedDrained = drained;
            }

            if (savedError != null) {
                listener.onComplete(savedError, null, Collections.EMPTY_MAP);
                return;
            }

            // After draining, realStream is known to be set, so the listener goes straight to it.
            // Before that, the call is queued so it reaches the real stream in the order it was
            // made.
            if (savedDrained) {
                realStream.setListener(listener);
            } else {
                runOrEnqueue(new Runnable() {
                    public void run() {
                        realStream.setListener(listener);
                    }
                });
            }
        }


        @Override
        public void cancel(final Status status) {
            boolean delegateCancel = true;
            ClientStream.Listener savedListener = null;
            synchronized (this) {
                // With no real stream yet, a no-op stream takes its place and the cancel goes
                // straight to the listener, if one is set. Draining then replays any queued calls
                // against the no-op stream.
                if (realStream == null) {
                    realStream = FailingClientTransport.NoopClientStream.INSTANCE;
                    delegateCancel = false;
                }
                savedListener = listener;
                cancelStatus = status;
            }

            // With a real stream present, the cancel is queued behind any pending setListener, so
            // the real stream has its listener before it is cancelled.
            if (delegateCancel) {
                runOrEnqueue(new  Runnable() {
                    @Override
                    public void run() {
                        realStream.cancel(status);
                    }
                });
            } else {
                if (savedListener != null) {
                    savedListener.onComplete(status, null, Collections.EMPTY_MAP);
                }
                drainPending();
            }

        }

        void createRealStream(ClientTransport transport) {
            ClientStream stream = transport.newStream(request, options, context);
            setRealStream(stream);
        }

        void setRealStream(ClientStream realStream) {
            synchronized (this) {
                if (this.realStream != null) {
                    return;
                }
                this.realStream = realStream;
            }
            drainPending();
        }

        /**
         * Runs queued tasks outside the monitor. Each pass swaps pending with an empty list, runs
         * the swapped batch, then clears it for reuse on the next swap. Tasks queued by other
         * threads during a pass are picked up by the next one. Only when pending is found empty
         * does it become null and drained become true. From then on runOrEnqueue runs tasks at
         * once, and ordering with earlier queued tasks is kept.
         */
        private void drainPending() {
            List<Runnable> runnables = new ArrayList<>();

            List<Runnable> drainedRunnables = runnables;
            while (true) {
                synchronized (this) {
                    if (pending.isEmpty()) {
                        pending = null;
                        drained = true;
                        return;
                    }

                    List<Runnable> empty = drainedRunnables;
                    drainedRunnables = pending;
                    pending = empty;
                }

                for (Runnable runnable : drainedRunnables) {
                    runnable.run();
                }

                drainedRunnables.clear();
            }
        }


        /**
         * Tasks arriving before draining finishes are run by drainPending; after that they run on
         * the caller's thread.
         */
        private void runOrEnqueue(Runnable r) {
            boolean delegate = false;

            synchronized (this) {
                if (!drained) {
                    pending.add(r);
                    delegate = true;
                }
            }

            if (!delegate) {
                r.run();
            }
        }
    }
}
