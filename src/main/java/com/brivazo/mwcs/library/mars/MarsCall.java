/*
 * Runs one RPC call over the shared Mars long-link connection. enqueue records the start time and
 * stack mode, stores the request and callback, and registers the call with the client's
 * dispatcher. When run is invoked it skips cancelled calls; otherwise execute rewrites the URL
 * host, picks ports, adds timeout headers, checks the network and opens a stream, either on the
 * shared MarsConnection or from the fail-fast factory. Stream events reach the caller's Callback
 * through StreamListener. Completion in execute and in StreamListener.onComplete goes through
 * finish, whose completed flag lets only the first result fill the metrics, log, notify both
 * callbacks and release the dispatcher slot.
 */
package com.brivazo.mwcs.library.mars;

import com.brivazo.android.dispatchqueue.Queue2;
import com.brivazo.mwcs.AnalysisCallback;
import com.brivazo.mwcs.Call;
import com.brivazo.mwcs.ClientConfig;
import com.brivazo.mwcs.Env;
import com.brivazo.mwcs.MwcsTrack;
import com.brivazo.mwcs.Status;
import com.brivazo.mwcs.library.ClientStream;
import com.brivazo.mwcs.library.Deadline;
import com.brivazo.mwcs.library.FailingClientTransport;
import com.brivazo.mwcs.library.PlatformEnv;
import com.brivazo.mwcs.library.Request2;
import com.brivazo.mwcs.library.Response2;
import com.brivazo.mwcs.library.Utils;
import com.brivazo.mwcs.util.Clock;
import com.brivazo.mwcs.util.Preconditions;

import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

public class MarsCall implements Call {
	private static final PlatformEnv logger = PlatformEnv.getInstance();
	/**
	 * Built with Status.NOT_CONNECTED and shared by every call; execute takes streams from it in
	 * place of the shared connection on the fail-fast path.
	 */
	private static final FailingClientTransport streamFactory = new FailingClientTransport(Status.NOT_CONNECTED);
	private Request2 originalRequest;
	/**
	 * Set by execute to the rewritten request. It is set on the illegal-URL path too, so finish
	 * can log the URL that was attempted.
	 */
	private Request2 currentRequest;
	private ClientStream stream;
	private final ClientConfig client;
	private Queue2 queue;
	/**
	 * Guarded by this object's monitor. cancel and run both read or write it under that lock.
	 */
	private boolean cancelled;
	private CallOptions options;
	private Callback callback;
	/**
	 * Guarded by this object's monitor. Once true, finish ignores every later result.
	 */
	private boolean completed;
	/**
	 * Per-call timing record. Times are milliseconds, taken as Clock nanoTime divided by
	 * 1,000,000; for example, 5,000,000,000 ns gives 5000 ms.
	 */
	private final MwcsTrack metrics;

	public MarsCall(ClientConfig client, CallOptions options) {
		this.client = client;
		this.options = options;
		this.queue = client.getScheduler();
		this.metrics = new MwcsTrack();
	}

	@Override
	public void enqueue(Request2 request, Callback callback) {
		Preconditions.checkNotNull(request, "request");
		Preconditions.checkNotNull(callback, "callback");
		metrics.callStartTime = Clock.getInstance().nanoTime() / 1000000L;
		metrics.mode = client.getNetStack().name();
		originalRequest = request;
		// The request and callback are stored before the dispatcher sees the call, because run
		// reads both fields.
		this.callback = callback;
		client.getDispatcher().enqueueCall(this);
	}

	@Override
	public void run() {
		boolean cancelledBeforeRun;
		// Reads the flag under the same lock cancel uses, so a cancel on another thread is seen
		// here.
		synchronized (this) { cancelledBeforeRun = cancelled; }
		if (cancelledBeforeRun) {
			// A call cancelled while waiting may still have been promoted: release its slot.
			client.getDispatcher().finishCall(this);
			return;
		}
		execute(this, originalRequest, options, callback);
	}

	private void execute(MarsCall callImpl, Request2 origin, CallOptions options, Callback callback) {
		// 准备Request
		Request2.Builder requestBuilder = origin.newBuilder();
		// The deadline starts now and lasts Utils.CONNECT_TIMEOUT_SECONDS. The header therefore
		// carries roughly that many whole seconds, never less than 0.
		applyTimeoutHeaders(requestBuilder, Deadline.after(Utils.CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS));
		int[] ports;
		try {
			applyUrl(requestBuilder, origin.getUrl());
			// Reads the URL back from a fresh build so resolvePorts sees the host that applyUrl
			// just set. Both calls throw IllegalArgumentException when no host or port matches.
			ports = resolvePorts(requestBuilder, requestBuilder.build().getUrl());
		} catch (Exception e) {
			callImpl.currentRequest = requestBuilder.build();
			// The call completes with INVALID_ARGUMENT, an empty response and no extra info, and
			// no connection is attempted.
			finish(callback, Status.INVALID_ARGUMENT.withDescription("Illegal URL:" + origin.getUrl()).withCause(e),
					Response2.EMPTY, Collections.<String, String>emptyMap());
			return;
		}
		Request2 request = requestBuilder.build();
		callImpl.currentRequest = request;
		onPrepared(request);
		// 检查网络
		if (!PlatformEnv.getInstance().getNetworkMonitor().isNetworkAvailable()) {
			// This check comes after currentRequest is set, so the "No Network" completion still
			// logs the rewritten URL.
			finish(callback, Status.UNAVAILABLE.withDescription("No Network"), Response2.EMPTY, Collections.<String, String>emptyMap());
			return;
		}
		// 初始化连接
		final MarsConnection connection = MarsConnection.getInstance();
		// Connects with the rewritten host and the ports resolved above. The connection object is
		// a process-wide instance shared by all calls.
		connection.connect(client, request.getUrl().getHost(), ports);
		// fail fast when no connection is available
		if (options.isFailFast() && !connection.isConnected()) {
			stream = streamFactory.newStream(request, options, metrics);
			stream.setListener(new StreamListener(callback));
		} else {
			// When newStream returns null, no listener is attached.
			stream = connection.newStream(request, options, metrics);
			if (stream != null) {
				stream.setListener(new StreamListener(callback));
			}
		}
	}

	/**
	 * Takes the host from the client's Env and throws when it has none. When the client has a
	 * valid test address, the TEST host wins here, which is what later lets resolvePorts swap in
	 * that test socket address.
	 */
	void applyUrl(Request2.Builder builder, URL url) {
		Env env = client.getEnv();
		String host = env.mwcs();
		if (host == null)
			throw new IllegalArgumentException("Host not match");
		if (Utils.isValidAddress(client.getTestAddress()))
			host = Env.TEST.mwcs();
		builder.url(Utils.replaceHost(url, host));
	}

	/**
	 * The checks run in order and a later match overwrites an earlier one. A DAILY host becomes a
	 * fixed literal address with one port. A TEST host with a valid test address becomes that
	 * address's host and port. PRE_RELEASE and RELEASE keep their host and take a copy of
	 * Utils.DEFAULT_PORTS; for example, two default ports give an int[2]. Any other host, or an
	 * empty port list, throws.
	 */
	private int[] resolvePorts(Request2.Builder requestBuilder, URL url) {
		String host = url.getHost();
		if (host == null) {
			throw new IllegalArgumentException("Host not match");
		} else {
			int[] ports = null;
			if (Env.DAILY.mwcs().equals(host)) {
				host = "10.13.134.241";
				ports = new int[]{7001};
			}
			if (Utils.isValidAddress(client.getTestAddress())
					&& Env.TEST.mwcs().equals(host)) {
				InetSocketAddress socketAddr = client.getTestAddress();
				host = socketAddr.getHostName();
				ports = new int[]{socketAddr.getPort()};
			}
			if (Env.PRE_RELEASE.mwcs().equals(host)
					|| Env.RELEASE.mwcs().equals(host)) {
				// 预发&线上环境使用IP:PORT
				int size = Utils.DEFAULT_PORTS.size();
				ports = new int[size];
				for (int i = 0; i < size; i++) {
					ports[i] = Utils.DEFAULT_PORTS.get(i);
				}
			}
			if (ports == null || ports.length == 0) {
				throw new IllegalArgumentException("Ports not match");
			}
			// Writes the resolved host back into the builder. For PRE_RELEASE and RELEASE the host
			// is unchanged.
			requestBuilder.url(Utils.replaceHost(url, host));
			return ports;
		}
	}

	public Request2 getCurrentRequest() {
		return currentRequest;
	}

	public Request2 getOriginalRequest() {
		return originalRequest;
	}

	/**
	 * Does nothing when no stream was created. A stream counts as reusing the connection when it
	 * is not a started MarsClientStream and the shared connection is already up. For a reused
	 * connection the connect and secure-connect times are zeroed, so only timings of a connection
	 * this call opened are reported.
	 */
	private void recordMetrics(Status status, Response2 response) {
		if (stream == null) {
			return;
		}
		if (!(stream instanceof MarsClientStream)
				|| !((MarsClientStream) stream).getStarted()) {
			if (MarsConnection.getInstance().isConnected()) {
				metrics.connectionReused = true;
			}
		}
		if (metrics.connectionReused) {
			metrics.connectStartTime = 0L;
			metrics.secureConnectEndTime = 0L;
			metrics.secureConnectStartTime = 0L;
			metrics.connectEndTime = 0L;
		}
		// End time uses the same millisecond scale as callStartTime.
		metrics.endTime = Clock.getInstance().nanoTime() / 1000000L;
		metrics.request = getCurrentRequest();
		metrics.originalRequest = getOriginalRequest();
		metrics.response = response;
		metrics.protocol = "h2";
	}

	/**
	 * The timeout header holds whole seconds left on the deadline, clamped at 0; for example, 9.7
	 * s left gives "9", and an expired deadline gives "0". The other two headers are fixed values.
	 */
	static void applyTimeoutHeaders(Request2.Builder builder, Deadline deadline) {
		builder.header("mwcs-timeout", String.valueOf(
				Math.max(0L, deadline.timeRemaining(TimeUnit.SECONDS))));
		builder.header("mwcs-m", "/rpc/1.0");
		builder.header("mwcs-host", "rpc-gateway.example");
	}

	/**
	 * The completed check under the lock makes this run at most once per call; later results
	 * return without any callback or dispatcher release. Metrics are recorded before the analysis
	 * callback so it sees the end time. The finally block releases the dispatcher slot even if
	 * logging or either callback throws.
	 */
	private void finish(Callback callback, Status status, Response2 response,
			Map<String, String> additionalInfo) {
		synchronized (this) {
			if (completed) return;
			completed = true;
		}
		try {
			recordMetrics(status, response);
			AnalysisCallback analysisCallback = client.getAnalysisCallback();
			if (logger.isLoggable(Level.INFO)) {
				logger.logFormatted(Level.INFO, "[MARS Completed] | %s | %s | %s | %s | %s | %s |",
						response != null ? response.getStatusCode() : "0",
						status,
						response != null && response.getHeaders() != null ? response.getHeaders().get("mw-ret") : "MW-RET=NULL",
						currentRequest != null ? currentRequest.getUrl() : "",
						metrics != null ? metrics.toString() : "",
						metrics != null ? metrics.summary() : "");
			}
			if (analysisCallback != null) {
				analysisCallback.onStreamComplete(this, metrics, status);
			}
			callback.onComplete(this, status, response);
		} finally {
			client.getDispatcher().finishCall(this);
		}
	}

	@Override
	public void cancel() {
		synchronized (this) {
			if (cancelled)
				return;
			cancelled = true;
		}
		try {
			if (stream != null) {
				stream.cancel(Status.CANCELLED);
			}
		} finally {
			client.getDispatcher().finishCall(this);
		}
	}

	private void onPrepared(Request2 request) {
	}

	/**
	 * Headers and data go straight to the caller's callback. Completion is routed through finish,
	 * with Response2.EMPTY substituted for a null response, so the once-only rule and slot release
	 * apply.
	 */
	private class StreamListener implements ClientStream.Listener {

		private final Callback callback;

		public StreamListener(Callback callback) {
			this.callback = callback;
		}

		@Override
		public void onHeaders(Map headers) {
			if (callback != null)
				callback.onHeaders(headers);
		}

		@Override
		public void onData(byte[] bytes) {
			if (callback != null)
				callback.onData(bytes);
		}

		@Override
		public void onComplete(Status status, Response2 response2, Map headers) {
			finish(callback, status, response2 == null ? Response2.EMPTY : response2, headers);
		}
	}
}
