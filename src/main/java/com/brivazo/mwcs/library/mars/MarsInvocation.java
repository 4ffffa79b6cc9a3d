/*
 * Wraps one request as a native StnLogic task and relays its results to an RpcCallback. submit
 * turns the request's headers and body into a Parameter carrying this invocation as user_data,
 * wraps it in a StnLogic.Task and starts it. Native code then calls onHeader, onData, onComplete,
 * updateStreamId and updateRequestMetrics. status moves from INIT through PENDING, SENDING and
 * RECEIVING to END, or to CANCEL. onData, onComplete and cancelRequest hop onto MarsSession's
 * serial session queue, while onHeader calls the callback on the caller's thread.
 */
package com.brivazo.mwcs.library.mars;

import com.brivazo.mwcs.library.Request2;
import com.brivazo.mwcs.library.RpcCall;
import com.brivazo.mwcs.library.Utils;
import com.brivazo.mwcs.library.model.Header;
import com.brivazo.mwcs.library.model.Parameter;
import com.brivazo.mwcs.library.model.RequestMetrics;
import com.brivazo.mwcs.library.status.CompleteCode;
import com.brivazo.mwcs.library.status.InvocationStatus;
import com.brivazo.mwcs.util.Preconditions;
import com.tencent.mars.stn.StnLogic;

import java.util.Map;

public class MarsInvocation implements RpcCall {
	/**
	 * Command id given to every task this class starts.
	 */
	private static final int CMD_SEND_MSG = 1;
	private Request2 request;
	private StnLogic.Task task;
	private volatile int streamID;
	private volatile RequestMetrics requestMetrics;
	/**
	 * Written from native callback threads and the session queue and read elsewhere, hence
	 * volatile.
	 */
	private volatile InvocationStatus status = InvocationStatus.INIT;
	private RpcCallback responseCallback;

	public MarsInvocation(Request2 request) {
		this.request = request;
	}

	@Override
	public Request2 request() {
		return request;
	}

	@Override
	public void submit() {
		// When native libraries are unavailable, completes at once with PRELOAD_CLASSES_ERROR and
		// leaves status at INIT; nothing is sent.
		if (nativeFailed()) {
			if (responseCallback != null)
				responseCallback.onComplete(this, CompleteCode.PRELOAD_CLASSES_ERROR);
			return;
		}
		status = InvocationStatus.PENDING;
		// Headers stay null with a count of 0 when the request has no headers.
		Header[] headers = null;
		int headerCount = 0;
		Map<String, String> headerMap = request.getHeaders();
		if (headerMap != null && !headerMap.isEmpty()) {
			int size = headerMap.size();
			headerCount = size;
			headers = new Header[size];
			int i = 0;
			for (Map.Entry<String, String> entry : headerMap.entrySet()) {
				headers[i] = new Header();
				// getBytes uses the platform default charset, and the lengths are byte counts. A
				// non-ASCII name can therefore have a name_len larger than its character count.
				headers[i].name = entry.getKey().getBytes();
				headers[i].name_len = headers[i].name.length;
				headers[i].value = entry.getValue().getBytes();
				headers[i].value_len = headers[i].value.length;
				headers[i].disable_hpack = disableHpack(new String(headers[i].name));
				i++;
			}
		}
		Parameter parameter = new Parameter();
		parameter.url = request.getUrlString();
		parameter.method = request.getMethod();
		parameter.headers = headers;
		parameter.header_len = headerCount;
		parameter.data = request.getBody();
		// A null body is sent as null data with length 0.
		parameter.data_len = request.getBody() == null ? 0 : request.getBody().length;
		parameter.user_data = this;

		// The task is kept in a field so cancelRequest can later find and stop it by taskID.
		task = new StnLogic.Task();
		task.channelSelect = 2;
		task.cmdID = CMD_SEND_MSG;
		task.priority = 3;
		task.userContext = parameter;
		task.retryCount = 0;
		try {
			// nativeFailed is checked again here. status becomes SENDING just before startTask.
			// Any Throwable goes to the analysis callback instead of the caller.
			if (!nativeFailed()) {
				Utils.runWithRetry(new Runnable() {
					@Override
					public void run() {
						status = InvocationStatus.SENDING;
						StnLogic.startTask(task);
					}
				});
			}
		} catch (Throwable throwable) {
			MarsSession.invokeLinkErrorCallback(throwable);
		}
	}

	// invoked from native code
	void onHeader(byte[] name, byte[] value) {
		status = InvocationStatus.RECEIVING;
		// A header with a null name or value is dropped. The callback is read once into a local so
		// a concurrent cancel cannot null it between the check and the call.
		if (name != null && value != null) {
			String nameStr = new String(name);
			String valueStr = new String(value);
			RpcCallback callback = responseCallback;
			if (callback != null)
				callback.onHeader(this, nameStr, valueStr);
		}
	}

	// invoked from native code
	void onData(final byte[] data) {
		status = InvocationStatus.RECEIVING;
		// Data is posted to the serial session queue, so it reaches the callback in the order
		// posted relative to onComplete and cancellation.
		MarsSession.sessionQueue().async(new Runnable() {
			@Override
			public void run() {
				if (responseCallback != null)
					responseCallback.onData(MarsInvocation.this, data);
			}
		});
	}

	// invoked from native code
	void onComplete(final int errorCode) {
		// END is set at once on the calling thread, while the callback runs later on the session
		// queue with the native code mapped by CompleteCode.valueOf.
		status = InvocationStatus.END;
		MarsSession.sessionQueue().async(new Runnable() {
			@Override
			public void run() {
				if (responseCallback != null)
					responseCallback.onComplete(MarsInvocation.this, CompleteCode.valueOf(errorCode));
			}
		});
	}

	@Override
	public long getStreamId() {
		return streamID;
	}

	// invoked from native code
	private void updateStreamId(int streamID) {
		this.streamID = streamID;
	}

	// invoked from native code
	private synchronized void updateRequestMetrics(RequestMetrics metrics) {
		this.requestMetrics = metrics;
	}

	@Override
	public synchronized RequestMetrics getRequestMetrics() {
		if (requestMetrics == null)
			requestMetrics = new RequestMetrics();
		return requestMetrics;
	}

	public InvocationStatus getStatus() {
		return status;
	}

	/**
	 * True for a null or empty name and for exactly "mw-t" or "mw-sign"; the comparison is
	 * case-sensitive.
	 */
	private boolean disableHpack(String key) {
		return (Preconditions.isNullOrEmpty(key) || "mw-t".equals(key)
				|| "mw-sign".equals(key));
	}

	private boolean nativeFailed() {
		return MarsSession.nativeFailed();
	}

	@Override
	public int cancelRequest(boolean mayInterruptIfRunning) {
		MarsSession.sessionQueue().async(new Runnable() {
			@Override
			public void run() {
				try {
					Utils.runWithRetry(new Runnable() {
						@Override
						public void run() {
							responseCallback = null;
							// stop the native task if it is still running
							status = InvocationStatus.CANCEL;
							if (task != null && !nativeFailed() && StnLogic.hasTask(task.taskID)) {
								StnLogic.stopTask(task.taskID);
							}
						}
					});
				} catch (Throwable throwable) {
					MarsSession.invokeLinkErrorCallback(throwable);
				}
			}
		});
		return 0;
	}

	@Override
	public void setResponseCallback(RpcCallback responseCallback) {
		this.responseCallback = responseCallback;
	}

	@Deprecated
	public void release() {
	}
}
