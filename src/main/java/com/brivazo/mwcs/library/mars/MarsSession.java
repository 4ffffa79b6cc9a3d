/*
 * Holds process-wide state for the Mars long link and bridges Java to its native code. The static
 * initializer loads the native libraries and records failure in nativeFailed, which each method
 * here checks before calling native code. Initializer collects host, ports, window multiple,
 * stream limit, MLS version and callbacks, and start copies them into static fields and pushes
 * them to native code. Native events are re-posted onto one serial queue before reaching the
 * ConnectionCallback, and MarsInvocation uses the same queue through sessionQueue. Native errors
 * during later calls are passed to the AnalysisCallback through invokeLinkErrorCallback.
 */
package com.brivazo.mwcs.library.mars;

import com.brivazo.android.dispatchqueue.Queue2;
import com.brivazo.android.dispatchqueue.QueueType;
import com.brivazo.android.dispatchqueue.Queues;
import com.brivazo.mwcs.AnalysisCallback;
import com.brivazo.mwcs.MLSVersion;
import com.brivazo.mwcs.library.ConnectionCallback;
import com.brivazo.mwcs.library.PlatformEnv;
import com.brivazo.mwcs.library.SecretStoreManager;
import com.brivazo.mwcs.library.Utils;
import com.brivazo.mwcs.library.model.SessionMetrics;
import com.brivazo.mwcs.library.status.CloseReason;
import com.tencent.mars.BaseEvent;
import com.tencent.mars.stn.StnLogic;

import java.util.Map;
import java.util.logging.Level;

public class MarsSession {
	private static final PlatformEnv log = PlatformEnv.getInstance();
	/**
	 * Both callbacks stay null until initialize runs. Until then, errors and native events are
	 * dropped.
	 */
	private static AnalysisCallback analysisCallback;
	private static ConnectionCallback sessionCallback;
	private static int[] ports;
	private static String host;
	/**
	 * Reset to "" and 0 by initialize and set together by updateIpAndPort. ip and port read them
	 * separately, so a reader can see one updated without the other.
	 */
	private static volatile String currentIP;
	private static volatile int currentPort;
	private static int localWindowMultiple;
	private static int maxConcurrentStreams;
	private static MLSVersion mlsVersion;
	/**
	 * Serial queue: posted events run one at a time in posting order.
	 */
	private static final Queue2 runQueue = Queues.newQueue("MWCS-MARS-POOL ["
			+ MarsSession.class.toString() + "]", QueueType.SERIAL);
	/**
	 * Only ever set to true, either by the static initializer or by a failed initialize; nothing
	 * here clears it.
	 */
	private static volatile boolean nativeFailed;

	static {
		try {
			// Runs on the class's first use. A load failure is caught and logged instead of
			// failing class initialization.
			PlatformEnv.getInstance().loadNativeLibraries();
		} catch (Throwable throwable) {
			nativeFailed = true;
			log.logFormatted(Level.SEVERE, "Mars Library initialize error");
		}
	}

	public static Initializer newInitializer() {
		return new Initializer();
	}

	/**
	 * Fields are assigned before the native block because the runnable reads the static fields. A
	 * Throwable here sets nativeFailed for good, unlike the other native calls, which only report.
	 * When native loading had already failed, the session callback gets onError instead.
	 */
	private static void initialize(final Initializer initializer) {
		// update
		host = initializer.host;
		ports = initializer.ports;
		localWindowMultiple = initializer.localWindowMultiple;
		maxConcurrentStreams = initializer.maxConcurrentStreams;
		mlsVersion = initializer.mlsVersion;
		analysisCallback = initializer.analysisCallback;
		sessionCallback = initializer.sessionCallback;
		currentIP = "";
		currentPort = 0;
		// initialize
		if (!nativeFailed) {
			try {
				Utils.runWithRetry(new Runnable() {
					@Override
					public void run() {
						// The server address is set first, followed by the foreground flag and
						// then the stream settings and MLS version.
						StnLogic.setLonglinkSvrAddr(host, ports);
						BaseEvent.onForeground(true);
						nSetLocalWindowMultiple(localWindowMultiple);
						nSetMaxConcurrentStreams(maxConcurrentStreams);
						nSetMlsVersion(mlsVersion.code());
					}
				});
			} catch (Throwable throwable) {
				nativeFailed = true;
				invokeLinkErrorCallback(throwable);
			}
		} else {
			if (sessionCallback != null)
				sessionCallback.onError("Native failure causes mars session initialization to fail");
		}
	}

	public static String ip() {
		return currentIP;
	}

	public static int port() {
		return currentPort;
	}

	public static Queue2 sessionQueue() {
		return runQueue;
	}

	/**
	 * A failure is reported to the analysis callback but does not set nativeFailed.
	 */
	public static void makesureConnected() {
		if (!nativeFailed) {
			try {
				Utils.runWithRetry(new Runnable() {
					@Override
					public void run() {
						StnLogic.makesureLongLinkConnected();
					}
				});
			} catch (Throwable throwable) {
				invokeLinkErrorCallback(throwable);
			}
		} else {
			if (sessionCallback != null)
				sessionCallback.onError("Native failure causes mars session initialization to fail");
		}
	}

	public static void setMlsVersion(final MLSVersion version) {
		// Recorded in the static field even when native code is unavailable.
		mlsVersion = version;
		try {
			if (!nativeFailed) {
				Utils.runWithRetry(new Runnable() {
					@Override
					public void run() {
						nSetMlsVersion(version.code());
					}
				});
			}
		} catch (Throwable throwable) {
			invokeLinkErrorCallback(throwable);
		}
	}

	public static void reset() {
		try {
			if (!nativeFailed) {
				Utils.runWithRetry(new Runnable() {
					@Override
					public void run() {
						// The custom channel is injected before the reset.
						nInjectCustomLongLinkChannel();
						StnLogic.reset();
					}
				});
			}
		} catch (Throwable throwable) {
			invokeLinkErrorCallback(throwable);
		}
	}

	public static void setSignallingStrategy(final long first, final long second) {
		try {
			if (!nativeFailed) {
				Utils.runWithRetry(new Runnable() {
					@Override
					public void run() {
						StnLogic.setSignallingStrategy(first, second);
					}
				});
			}
		} catch (Throwable throwable) {
			invokeLinkErrorCallback(throwable);
		}
	}

	public static void injectCustomLongLinkChannel() {
		try {
			if (!nativeFailed) {
				Utils.runWithRetry(new Runnable() {
					@Override
					public void run() {
						nInjectCustomLongLinkChannel();
					}
				});
			}
		} catch (Throwable throwable) {
			invokeLinkErrorCallback(throwable);
		}
	}

	/**
	 * Always returns a new object. It is filled by native code only when available, and left at
	 * its defaults if native code failed or threw.
	 */
	public static SessionMetrics getSessionMetrics() {
		SessionMetrics metrics = new SessionMetrics();
		try {
			if (!nativeFailed) {
				nGetSessionMetrics(metrics);
			}
		} catch (Throwable throwable) {
			invokeLinkErrorCallback(throwable);
		}
		return metrics;
	}

	static void invokeLinkErrorCallback(Throwable throwable) {
		// Errors are dropped when no analysis callback has been set.
		if (analysisCallback != null)
			analysisCallback.onException(throwable);
	}

	// invoked from native code
	private static void onConnect(final long connectTime) {
		runQueue.async(new Runnable() {
			@Override
			public void run() {
				// sessionCallback is read when the task runs, not when it is posted, so a later
				// initialize that replaces it affects events still queued.
				if (sessionCallback != null)
					sessionCallback.onConnected(connectTime);
			}
		});
	}

	// invoked from native code
	private static void onClose(final int errorCode) {
		runQueue.async(new Runnable() {
			@Override
			public void run() {
				if (sessionCallback != null)
					sessionCallback.onClosed(CloseReason.valueOf(errorCode));
			}
		});
	}

	// invoked from native code
	private static void onError(final String err) {
		runQueue.async(new Runnable() {
			@Override
			public void run() {
				if (sessionCallback != null)
					sessionCallback.onError(err);
			}
		});
	}

	// invoked from native code
	private static void onPing(final String connectId) {
		runQueue.async(new Runnable() {
			@Override
			public void run() {
				if (sessionCallback != null)
					sessionCallback.onPingAck(connectId);
			}
		});
	}

	// invoked from native code
	private static void onUpdateServerKey(final byte[] hex, final int algorithm) {
		runQueue.async(new Runnable() {
			@Override
			public void run() {
				// The byte array is passed through as received, without a copy.
				if (sessionCallback != null)
					sessionCallback.onSaveTicket(hex, algorithm);
			}
		});
	}

	// invoked from native code
	private static void onUpdateTicketInfoAesKey(final byte[] ticket, final byte[] aesKey,
			final long expireTime, final byte[] longlinkHost) {
		runQueue.async(new Runnable() {
			@Override
			public void run() {
				if (sessionCallback != null)
					sessionCallback.onSaveSecret(ticket, aesKey, expireTime, longlinkHost);
			}
		});
	}

	// invoked from native code
	private static void onRecvPush(final int cmd, final int seq,
			final Map<Integer, String> headers, final int connectId, final int status, final byte[] data) {
		runQueue.async(new Runnable() {
			@Override
			public void run() {
				if (sessionCallback != null)
					sessionCallback.onPush(cmd, seq, headers, connectId, status, data);
			}
		});
	}

	private static byte[] loadTicket() {
		SecretStoreManager.SocketReuseEntity socketReuseEntity = PlatformEnv
				.getInstance().getSecretStore().getSocketReuseEntity();
		// Returns null when there is no stored entity or it has expired. loadAesKey below follows
		// the same rule.
		if (socketReuseEntity != null && !socketReuseEntity.isExpired()) {
			return socketReuseEntity.getTicket();
		} else {
			return null;
		}
	}

	private static byte[] loadAesKey() {
		SecretStoreManager.SocketReuseEntity socketReuseEntity = PlatformEnv
				.getInstance().getSecretStore().getSocketReuseEntity();
		if (socketReuseEntity != null && !socketReuseEntity.isExpired()) {
			return socketReuseEntity.getAesKey();
		} else {
			return null;
		}
	}

	private static void updateIpAndPort(String ip, int port) {
		currentIP = ip;
		currentPort = port;
	}

	static boolean nativeFailed() {
		return nativeFailed;
	}

	private static native void nSetMaxConcurrentStreams(int maxConcurrentStreams);

	private static native void nSetLocalWindowMultiple(int localWindowMultiple);

	private static native void nInjectCustomLongLinkChannel();

	private static native void nGetSessionMetrics(SessionMetrics metrics);

	private static native void nSetMlsVersion(int mlsVersion);

	public static class Initializer {
		private String host;
		private int[] ports;
		private ConnectionCallback sessionCallback;
		/**
		 * Defaults apply unless set: window multiple 1, 1000 concurrent streams and MLS V1_1.
		 * Host, ports and callbacks default to null.
		 */
		private int localWindowMultiple = 1;
		private int maxConcurrentStreams = 1000;
		private MLSVersion mlsVersion = MLSVersion.V1_1;
		private AnalysisCallback analysisCallback;

		public Initializer setHost(String host) {
			this.host = host;
			return this;
		}

		public Initializer setPorts(int[] ports) {
			this.ports = ports;
			return this;
		}

		public Initializer setMlsVersion2(MLSVersion mlsVersion) {
			this.mlsVersion = mlsVersion;
			return this;
		}

		public Initializer setSessionCallback(ConnectionCallback sessionCallback) {
			this.sessionCallback = sessionCallback;
			return this;
		}

		public Initializer setAnalysisCallback(AnalysisCallback analysisCallback) {
			this.analysisCallback = analysisCallback;
			return this;
		}

		public void start() {
			// Each call overwrites every static setting and resets the current IP and port.
			MarsSession.initialize(this);
		}
	}
}
