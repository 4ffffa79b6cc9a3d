/*
 * Runs one request as an asynchronous call. enqueue records the start time and hands the call to
 * the dispatcher, which later invokes run. executeCall then rewrites the request with timeout
 * headers and the target host, checks the network, picks a transport and opens a stream. The
 * stream's events reach the user's callback through callbackExecutor. Completion, cancellation and
 * the timeout all meet in finish or cancel. Both use a flag so each acts once, and both always
 * release the dispatcher slot and cancel the timer.
 */
package com.brivazo.mwcs.library;

import com.brivazo.android.dispatchqueue.Queue2;
import com.brivazo.mwcs.AnalysisCallback;
import com.brivazo.mwcs.Call;
import com.brivazo.mwcs.ClientConfig;
import com.brivazo.mwcs.Env;
import com.brivazo.mwcs.MwcsTrack;
import com.brivazo.mwcs.Status;
import com.brivazo.mwcs.util.Clock;
import com.brivazo.mwcs.util.Preconditions;
import com.brivazo.mwcs.util.SerialExecutor;

import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

public class RealCall implements Call {

    private static final PlatformEnv logger = PlatformEnv.getInstance();

    /**
     * Shared by all calls; its streams fail with NOT_CONNECTED as soon as a listener is set.
     */
    private static final FailingClientTransport failingTransport = new FailingClientTransport(Status.NOT_CONNECTED);
    private final MwcsTrack metrics = new MwcsTrack();
    private final ClientConfig client;
    private CallOptions options;
    private Request2 request;
    private Request2 builtRequest;
    private Callback callback;
    private ClientStream stream;
    private Queue2 scheduler;
    private Future<?> timeoutFuture;
    private boolean started;
    private boolean finished;
    private boolean cancelled;
    private final Executor callbackExecutor;

    public RealCall(final ClientConfig client, final CallOptions options) {
        this.client = client;
        this.options = options;
        this.scheduler = client.getScheduler();
        Executor executor = options.getExecutor();
        // Every callback goes through a SerialExecutor wrapping the options' executor, or the
        // shared queue executor when none is given.
        this.callbackExecutor = executor != null ? new SerialExecutor(executor) : new SerialExecutor(Utils.QUEUE_EXECUTOR);
    }


    @Override
    public void enqueue(Request2 request, Callback callback) {
        Preconditions.checkNotNull(request, "request");
        Preconditions.checkNotNull(callback, "callback");

        // A call can be enqueued only once; a second enqueue throws, even after the call has
        // finished.
        synchronized (RealCall.this) {
            if (started) throw new IllegalStateException("Already Executed");
            started = true;
        }

        // Nanoseconds divided by 1000 twice gives milliseconds, the same unit endTime uses.
        metrics.callStartTime = Clock.getInstance().nanoTime() / 1000 / 1000;
        metrics.mode = client.getNetStack().name();

        this.request = request;
        this.callback = callback;
        client.getDispatcher().enqueueCall(this);
    }

    private void executeCall(final RealCall call, final Request2 request, final CallOptions options, final Callback callback) {
        Request2.Builder builder = request.newBuilder();

        // One deadline feeds both the mwcs-timeout header and the local timer started after the
        // stream opens, so both describe the same time budget.
        Deadline timeout = Deadline.after(Utils.PING_TIMEOUT_SECONDS, TimeUnit.SECONDS);

        applyTimeoutHeaders(builder, timeout);

        try {
            applyUrl(builder, request.getUrl());
        } catch (final Exception e) {
            call.builtRequest = builder.build();

            callbackExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    finish(callback, Status.INVALID_ARGUMENT.withDescription("Illegal URL:" + request.getUrl()).withCause(e), Response2.EMPTY, Collections.emptyMap());
                }
            });
            return;
        }

        final Request2 requestToSend = builder.build();
        call.builtRequest = requestToSend;

        onRequestSent(requestToSend);

        // Without a network, the call ends with NO_NETWORK before any transport is requested.
        if (!PlatformEnv.getInstance().getNetworkMonitor().isNetworkAvailable()) {
            callbackExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    finish(callback, Status.NO_NETWORK.withDescription("No Network"), Response2.EMPTY, Collections.emptyMap());
                }
            });
            return;
        }

        ResolvedAddress resolvedAddress = new ResolvedAddress(requestToSend.getUrl(), client.getServerInfo());

        ClientTransport transport = client.getTransportManager().getTransport(resolvedAddress);
        // A DelayedTransport here means no transport is ready yet. Fail-fast calls then get a
        // stream that fails with NOT_CONNECTED once its listener is set, and no timer is
        // scheduled. Other calls may wait in the delayed transport, bounded by the timeout.
        if (options.isFailFast() && transport instanceof DelayedTransport) {
            stream = failingTransport.newStream(requestToSend, options, metrics);

            stream.setListener(new CallStreamListener(callback));
        } else {
            stream = transport.newStream(requestToSend, options, metrics);

            stream.setListener(new CallStreamListener(callback));

            timeoutFuture = scheduleTimeout(timeout);
        }
    }

    private Future<?> scheduleTimeout(final Deadline deadline) {
        return scheduler.submit(new Callable<Object>() {
            @Override
            public Object call() {

                if (stream != null) {
                    // When the deadline passes, the stream is cancelled with DEADLINE_EXCEEDED.
                    // Reaching finish then depends on the stream reporting completion.
                    stream.cancel(Status.DEADLINE_EXCEEDED);
                }
                return null; 
            }
        }, deadline.timeRemaining(TimeUnit.NANOSECONDS), TimeUnit.NANOSECONDS);
    }

    private void cancelTimeout() {
        if (timeoutFuture != null) {
            // Passing false means a timeout task that is already running is not interrupted.
            timeoutFuture.cancel(false);
        }
    }

    private void finish(Callback callback, Status status, Response2 response, Map extra) {
        synchronized (this) {
            // Completion can come from the stream or from the URL and network checks; only the
            // first is reported, and later ones return here.
            if (finished) {
                return;
            }

            finished = true;
        }
        // The finally block frees the dispatcher slot, letting waiting calls start. It also stops
        // the timer, even when the analysis or user callback throws.
        try {
            recordStats(status, response);

            AnalysisCallback analysisCallback = client.getAnalysisCallback();


            if (logger.isLoggable(Level.INFO)) {
                logger.logFormatted(Level.INFO, "[MWCS Completed] | %s | %s | %s | %s | %s | %s", (response != null ? response.getStatusCode() : "0"), status, (response != null && response.getHeaders() != null ? response.getHeaders().get("mw-ret") : "MW-RET=NULL"),
                        builtRequest != null ? builtRequest.getUrl() : "", metrics != null ? metrics.toString() : "", metrics != null ? metrics.summary() : "");
            }

            if (analysisCallback != null) {
                analysisCallback.onStreamComplete(this, metrics, status);
            }
            callback.onComplete(this, status, response);

        } finally {
            client.getDispatcher().finishCall(this);
            cancelTimeout();
        }

    }

    private void recordStats(Status status, Response2 response) {
        // A stream of SessionTransport's own implementation marks the connection as reused, and
        // reused connections have their connect and secure-connect timings zeroed.
        if (stream != null && stream instanceof SessionTransport.ClientStreamImpl) {
            metrics.connectionReused = true;
        }

        if (metrics.connectionReused) {
            metrics.connectStartTime = 0;
            metrics.connectEndTime = 0;
            metrics.secureConnectStartTime = 0;
            metrics.secureConnectEndTime = 0;
        }

        metrics.request = getBuiltRequest();
        metrics.originalRequest = getRequest();
        metrics.response = response;
        metrics.protocol = "h2";
        metrics.endTime = Clock.getInstance().nanoTime() / 1000 / 1000;
    }

    private void onRequestSent(Request2 request) {

    }

    @Override
    public void cancel() {
        // Only the first cancel acts. Cancelling the stream may lead it to report completion,
        // which then goes through finish. A call cancelled before run has no stream, so it only
        // gives up its dispatcher slot.
        synchronized (this) {
            if (cancelled) {
                return;
            }

            cancelled = true;
        }
        try {
            if (stream != null) {
                stream.cancel(Status.CANCELLED);
            }

        } finally {
            client.getDispatcher().finishCall(this);
            cancelTimeout();
        }
    }


    public Request2 getRequest() {
        return request;
    }

    public Request2 getBuiltRequest() {
        return builtRequest;
    }


    void applyUrl(Request2.Builder builder, URL url) {
        String mwcs = client.getEnv().mwcs();
        // The test environment's host replaces the configured environment's host whenever a valid
        // test address is set.
        String host = Utils.isValidAddress(client.getTestAddress()) ? Env.TEST.mwcs() : mwcs;

        builder.url(Utils.replaceHost(url, host));
    }

    static void applyTimeoutHeaders(Request2.Builder builder, Deadline timeout) {
        // Whole seconds left, truncated by TimeUnit.convert and floored at 0: a deadline with 9.9
        // s left gives "9".
        builder.header("mwcs-timeout", String.valueOf(Math.max(0, timeout.timeRemaining(TimeUnit.SECONDS))));
        builder.header("mwcs-m", "/rpc/1.0");
        builder.header("mwcs-host", "rpc-gateway.example");
        builder.method("POST");
    }

    private class CallStreamListener implements ClientStream.Listener {

        private final Callback callback;

        public CallStreamListener(Callback callback) {
            this.callback = callback;
        }

        /**
         * Each stream event is handed to callbackExecutor instead of calling the user callback
         * directly.
         */
        @Override
        public void onHeaders(final Map headers) {
            callbackExecutor.execute(new Runnable() {
                @Override
                public void run() {

                    if (callback != null) {
                        callback.onHeaders(headers);
                    }
                }
            });
        }

        @Override
        public void onData(final byte[] data) {
            callbackExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onData(data);
                    }
                }
            });
        }

        @Override
        public void onComplete(final Status status, final Response2 response, final Map extra) {
            callbackExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // A null response becomes Response2.EMPTY, so finish and its logging always
                    // have a response object.
                    finish(callback, status, response != null ? response : Response2.EMPTY, extra);
                }
            });
        }
    }

    @Override
    public void run() {
        // Entry point used by the dispatcher's executor; it passes along the request and callback
        // stored by enqueue.
        RealCall.this.executeCall(this, this.request, this.options, this.callback);
    }
}
