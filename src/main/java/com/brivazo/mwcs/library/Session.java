/*
 * Wraps one native connection held as a pointer. A builder supplies the host, port, optional
 * stored AES key, ticket and server public key, and callbacks. connect() runs on a private serial
 * queue: it closes any earlier native session, creates a new one, hands it the stored secrets,
 * then connects. Native calls go through runInSafe, which retries UnsatisfiedLinkError up to three
 * times. A static nativeFailed flag, set when library loading fails, turns the native calls into
 * no-ops or error callbacks. The private on* methods forward connect, close, error, ping, key and
 * push events to the ConnectionCallback on the same serial queue.
 */
package com.brivazo.mwcs.library;

import com.brivazo.android.dispatchqueue.Queue2;
import com.brivazo.android.dispatchqueue.QueueType;
import com.brivazo.android.dispatchqueue.Queues;
import com.brivazo.mwcs.AnalysisCallback;
import com.brivazo.mwcs.MLSVersion;
import com.brivazo.mwcs.library.model.SessionMetrics;
import com.brivazo.mwcs.library.status.CloseReason;
import com.brivazo.mwcs.library.status.SessionStatus;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;

public class Session implements LogIdentifiable {

    private static final PlatformEnv platformEnv = PlatformEnv.getInstance();

    /**
     * Serial queue: runInSafe(Runnable) posts here unless already on it, so connect, ping and
     * event forwarding run one at a time in submission order.
     */
    private final Queue2 runQueue = Queues.newQueue("MWCS-POOL [" + toString() + "]",
            QueueType.SERIAL);
    /**
     * A fair reentrant lock serialises connect, close and ping. Reentrancy lets prepare() call
     * close() while connect already holds it.
     */
    private final Lock lock = new ReentrantLock(true);

    /**
     * native对象为false，再进行初始化native连接，为true只进行回调处理
     */
    private static volatile boolean nativeFailed;
    /**
     * Zero means no native session; set by initSession and reset to zero by close.
     */
    private volatile long nativePtr;
    /**
     * Set only after nConnect returns; getLastActiveTime falls back to it.
     */
    private long connectTime;
    private final String host;
    private final short port;
    private final byte[] aesKey;
    private final byte[] ticket;
    private final byte[] sid;
    private final byte[] publicKey;
    private final int pkVersion;

    private final int localWindowMultiple;

    /**
     * STREAMS数量
     */
    private final int maxConcurrentStreams;

    /**
     * MLS协议版本
     */
    private final MLSVersion mlsVersion;


    //native层回调接口
    private ConnectionCallback sessionCallback;

    private AnalysisCallback analysisCallback;

    static {
        // Runs once when the class loads; a failure here is recorded in nativeFailed for every
        // instance.
        loadLibrary();
    }

    public Session(SessionBuilder builder) {
        super();
        this.host = builder.host;
        this.port = builder.port;
        this.aesKey = builder.aesKey;
        this.ticket = builder.ticket;
        this.sid = builder.sid;
        this.publicKey = builder.publicKey;
        this.pkVersion = builder.pkVersion;
        this.localWindowMultiple = builder.localWindowMultiple;
        this.maxConcurrentStreams = builder.maxConcurrentStreams;
        this.mlsVersion = builder.mlsVersion;
        this.sessionCallback = builder.sessionCallback;
        this.analysisCallback = builder.analysisCallback;
    }

    private boolean prepare() {
        if (!nativeFailed) {
            // Closes any earlier native session first, so one instance holds at most one pointer.
            close();
            nativePtr = initSession(host, port, null, localWindowMultiple, maxConcurrentStreams);
            // initSession returns 0 on failure, and checkSessionInit then reports "No session
            // inited" through the callback.
            if (checkSessionInit()) {
                if (aesKey != null && ticket != null) {
                    // aesKey不为空，直接传给native层
                    platformEnv.logFormatted(Level.FINE, "[%s] start connect updateAESKey", getLogId());
                    updateAESKey(aesKey, ticket, null);
                }
                if (publicKey != null) {
                    // publicKey不为空，直接传给native层
                    updateServerPublicKey(publicKey, pkVersion);
                }
                return true;
            }
        } else {
            if (sessionCallback != null) {
                sessionCallback.onError("Failed to preload classes for native call");
            }
        }

        return false;
    }

    private long initSession(final String host, final int port, final String sid, final int localWindowMultiple, final int maxConcurrentStreams) {
        try {
            // A thrown error is reported to the analysis callback and yields 0, which the caller
            // treats as no session.
            return runInSafe(new Callable<Long>() {
                @Override
                public Long call() {
                    return nInitSession(host, port, sid, localWindowMultiple, maxConcurrentStreams, mlsVersion.code());
                }
            });
        } catch (Throwable e) {
            invokeLinkErrorCallback(e);
        }
        return 0;
    }

    public void setSessionCallback(ConnectionCallback sessionCallback) {
        this.sessionCallback = sessionCallback;
    }

    public void connect() {
        // Asynchronous unless already on the queue: this returns before connecting, and the
        // outcome arrives through the callbacks.
        runInSafe(new Runnable() {
            @Override
            public void run() {
                lock.lock();
                try {
                    if (prepare()) {
                        doConnect();
                    }
                } finally {
                    lock.unlock();
                }
            }
        });
    }

    private void doConnect() {
        try {
            if (checkSessionInit()) {
                Utils.runWithRetry(new Runnable() {
                    @Override
                    public void run() {
                        nConnect(nativePtr);
                        // Recorded only when nConnect returns without throwing.
                        connectTime = System.currentTimeMillis();
                    }
                });
            }
        } catch (Throwable e) {
            // A failure is reported twice: to the analysis callback as the Throwable, and to the
            // session callback as an error message.
            invokeLinkErrorCallback(e);
            if (sessionCallback != null) {
                sessionCallback.onError("nConnect throw error");
            }
        }
    }

    public RpcCall call(final Request2 request) {
        try {
            // Returns null when creating the invocation throws.
            return runInSafe(new Callable<RpcCall>() {
                @Override
                public RpcCall call() {
                    return new Invocation.AutoReleasingInvocation(Session.this, request);
                }
            });
        } catch (Throwable th) {
            // Ignore
        }
        return null;
    }

    public void close() {
        lock.lock();
        try {
            // A no-op once the pointer is zero, so repeated close calls are harmless. This runs on
            // the caller's thread under the lock, not on the queue.
            if (!nativeFailed && nativePtr != 0) {
                Utils.runWithRetry(new Runnable() {
                    @Override
                    public void run() {
                        nClose(nativePtr);
                        nativePtr = 0;
                    }
                });
            }
        } catch (Throwable e) {
            invokeLinkErrorCallback(e);
        } finally {
            lock.unlock();
        }
    }

    public void shutdown() {
        // Once the callbacks are cleared, later events and errors are dropped, because every
        // forward checks for null.
        close();
        if (sessionCallback != null) {
            sessionCallback = null;
        }
        if (analysisCallback != null) {
            analysisCallback = null;
        }
    }

    public SessionMetrics getSessionMetrics() {
        try {
            // Gives an empty metrics object when there is no native session, and null when the
            // call throws.
            return runInSafe(new Callable<SessionMetrics>() {
                @Override
                public SessionMetrics call() {
                    SessionMetrics metrics = new SessionMetrics();
                    if (!nativeFailed && nativePtr != 0) {
                        nGetSessionMetrics(nativePtr, metrics);
                    }
                    return metrics;
                }
            });
        } catch (Throwable e) {
            invokeLinkErrorCallback(e);
            return null;
        }
    }

    public SessionStatus getSessionStatus() {
        try {
            return runInSafe(new Callable<SessionStatus>() {
                @Override
                public SessionStatus call() {
                    // Any status code other than the four mapped ones, a missing pointer or a
                    // thrown error gives GONE, so callers never get null.
                    if (!nativeFailed && nativePtr != 0) {
                        final int status = nGetSessionStatus(nativePtr);
                        switch (status) {
                            case 0:
                                return SessionStatus.INIT;
                            case 10:
                                return SessionStatus.CONNECTING;
                            case 20:
                                return SessionStatus.CONNECTED;
                            case 100:
                                return SessionStatus.CLOSE;
                            default:
                                return SessionStatus.GONE;
                        }
                    }
                    return SessionStatus.GONE;
                }
            });
        } catch (Throwable e) {
            invokeLinkErrorCallback(e);
            return SessionStatus.GONE;
        }
    }

    public long getLastActiveTime() {
        try {
            return runInSafe(new Callable<Long>() {
                @Override
                public Long call() {
                    if (!nativeFailed && nativePtr != 0) {
                        long lastActiveTime = nGetLastActiveTimeFromSession(nativePtr);
                        // A native value of zero or less falls back to connectTime: native 0 after
                        // connecting at time T gives T, and 0 if connect never finished.
                        if (lastActiveTime <= 0) {
                            return connectTime;
                        } else {
                            return lastActiveTime;
                        }
                    } else {
                        return connectTime;
                    }
                }
            });
        } catch (Throwable e) {
            invokeLinkErrorCallback(e);
        }
        return connectTime;
    }

    public boolean updateServerPublicKey(final byte[] serverPK, final int version) {
        try {
            return runInSafe(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // False without a session (checkSessionInit also fires onError) or when
                    // serverPK is null.
                    if (checkSessionInit()) {
                        if (serverPK != null) {
                            return nUpdateServerPublicKey(nativePtr, serverPK, version);
                        }
                        return false;
                    }
                    return false;
                }
            });
        } catch (Throwable e) {
            invokeLinkErrorCallback(e);
        }
        return false;
    }

    public boolean updateAESKey(final byte[] aesKey, final byte[] ticket, final byte[] sid) {
        try {
            return runInSafe(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    if (checkSessionInit()) {
                        // Both aesKey and ticket are required; sid may be null.
                        if (aesKey != null && ticket != null) {
                            return nUpdateAESKey(nativePtr, aesKey, ticket, sid);
                        }
                        return false;
                    }
                    return false;
                }
            });
        } catch (Throwable e) {
            invokeLinkErrorCallback(e);
        }
        return false;
    }

    public void pingWithPayload(final String payload) {
        runInSafe(new Runnable() {
            @Override
            public void run() {
                // Holding the lock keeps a ping from interleaving with close zeroing the pointer.
                lock.lock();
                try {
                    if (checkSessionInit()) {
                        Utils.runWithRetry(new Runnable() {
                            @Override
                            public void run() {
                                nPingWithPayload(nativePtr, payload);
                            }
                        });
                    }
                } catch (Throwable e) {
                    invokeLinkErrorCallback(e);
                } finally {
                    lock.unlock();
                }
            }
        });
    }

    private boolean checkSessionInit() {
        // Each failed check also sends an error to the session callback, so every state check made
        // without a session produces an onError.
        if (nativeFailed || nativePtr == 0) {
            if (sessionCallback != null) {
                sessionCallback.onError("No session inited");
            }
            return false;
        } else {
            return true;
        }
    }

    void invokeLinkErrorCallback(Throwable throwable) {
        if (analysisCallback != null) {
            analysisCallback.onException(throwable);
        }
    }

    public long getPointer() {
        return nativePtr;
    }

    public String getHost() {
        return host;
    }

    public short getPort() {
        return port;
    }

    void runInSafe(final Runnable task) {
        if (task == null) {
            return;
        }
        // Runs inline when already on the queue, so a queued task never waits on itself. Otherwise
        // it is posted, and anything the task throws surfaces on the queue rather than to the
        // caller.
        if (runQueue.equals(Queues.currentQueue())) {
            task.run();
        } else {
            runQueue.async(new Runnable() {
                @Override
                public void run() {
                    task.run();
                }
            });
        }
    }

    /**
     * Runs the function, retrying up to three times while it fails with
     * an UnsatisfiedLinkError. Any other error is rethrown at once.
     *
     * @param function not null
     * @throws NullPointerException if function is null
     */
    public <T> T runInSafe(Callable<T> function) {
        if (function == null) {
            throw new NullPointerException("Null function to call");
        }
        // Each UnsatisfiedLinkError uses one attempt: two link errors and then a success return
        // the third call's value, and three link errors rethrow the last one.
        final int MAX_RETRY = 3;
        Throwable lastError = null;
        for (int i = 0; i < MAX_RETRY; i++) {
            try {
                return function.call();
            } catch (Throwable th) {
                lastError = th;
                if (th instanceof UnsatisfiedLinkError) {
                    continue;
                } else {
                    throw Session.<RuntimeException>sneakyThrow(th);
                }
            }
        }
        throw Session.<RuntimeException>sneakyThrow(lastError);
    }

    /**
     * Rethrows any throwable without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        // The cast to E is unchecked, so checked exceptions pass through unwrapped; the
        // RuntimeException return type only lets callers write throw.
        throw (E) thrown;
    }

    private void onConnect(final long timeNow) {
        // Like the other on* forwards, this runs on the serial queue and is dropped once
        // shutdown() has cleared the callback.
        runInSafe(new Runnable() {
            @Override
            public void run() {
                if (sessionCallback != null) {
                    sessionCallback.onConnected(timeNow);
                }
            }
        });
    }

    private void onClose(final int closeReason) {
        runInSafe(new Runnable() {
            @Override
            public void run() {
                if (sessionCallback != null) {
                    sessionCallback.onClosed(CloseReason.valueOf(closeReason));
                }
            }
        });
    }

    private void onError(final String msg) {
        runInSafe(new Runnable() {
            @Override
            public void run() {
                if (sessionCallback != null) {
                    sessionCallback.onError(msg);
                }
            }
        });
    }

    private void onPing(final String payload) {
        runInSafe(new Runnable() {
            @Override
            public void run() {
                if (sessionCallback != null) {
                    sessionCallback.onPingAck(payload);
                }
            }
        });
    }

    private void onUpdateServerKey(final byte[] serverPK, final int pkVersion) {
        runInSafe(new Runnable() {
            @Override
            public void run() {
                if (sessionCallback != null) {
                    sessionCallback.onSaveTicket(serverPK, pkVersion);
                }
            }
        });
    }

    private void onUpdateTicketInfoAesKey(final byte[] aesKey, final byte[] ticket, final long timeout, final byte[] sid) {
        runInSafe(new Runnable() {
            @Override
            public void run() {
                if (sessionCallback != null) {
                    // The callback receives the ticket before the AES key, the reverse of this
                    // method's parameter order.
                    sessionCallback.onSaveSecret(ticket, aesKey, timeout, sid);
                }
            }
        });
    }

    private void onRecvPush(final int type, final int version, final Map<Integer, String> headers, final int statusCode, final int payloadSize,
                            final byte[] payloadString) {
        runInSafe(new Runnable() {
            @Override
            public void run() {
                if (sessionCallback != null) {
                    sessionCallback.onPush(type, version, headers, statusCode, payloadSize, payloadString);
                }
            }
        });
    }

    @Override
    public String getLogId() {
        return Utils.identityString(this);
    }

    /**
     * Any failure, including in preloadClasses, sets nativeFailed permanently; nothing tries to
     * load the library again.
     */
    static void loadLibrary() {
        try {
            PlatformEnv.getInstance().loadNativeLibraries();
            preloadClasses();
        } catch (Throwable th) {
            nativeFailed = true;
            th.printStackTrace();
        }
    }

    static boolean nativeFailed() {
        return nativeFailed;
    }

    private native long nInitSession(String host, int port, String sid, int localWindowMultiple, int maxConcurrentStreams, int mls_version);

    private native void nConnect(long ptr);

    private native void nClose(long ptr);

    private native int nGetSessionStatus(long ptr);

    private native void nGetSessionMetrics(long ptr, SessionMetrics metrics);

    private native long nGetLastActiveTimeFromSession(long ptr);

    private native boolean nUpdateServerPublicKey(long ptr, byte[] serverPK, int version);

    private native boolean nUpdateAESKey(long ptr, byte[] aesKey, byte[] ticket, byte[] sid);

    private native void nPingWithPayload(long ptr, String payload);

    private static native void preloadClasses();


    /**
     * Fields left unset stay null or zero, except the window multiple, stream limit and MLS
     * version defaults below.
     */
    public static class SessionBuilder {
        private String host;
        private short port;
        private byte[] aesKey;
        private byte[] ticket;
        private byte[] sid;
        private byte[] publicKey;
        private int pkVersion;

        private ConnectionCallback sessionCallback;

        private AnalysisCallback analysisCallback;

        private int localWindowMultiple = 1;
        private int maxConcurrentStreams = 1000;
        private MLSVersion mlsVersion = MLSVersion.V1_1;

        public SessionBuilder() {
        }

        public SessionBuilder setHost(String host) {
            this.host = host;
            return this;
        }

        public SessionBuilder setPort(short port) {
            this.port = port;
            return this;
        }

        public SessionBuilder setAesKey(byte[] aesKey) {
            this.aesKey = aesKey;
            return this;
        }

        public SessionBuilder setTicket(byte[] ticket) {
            this.ticket = ticket;
            return this;
        }

        public SessionBuilder setPublicKey(byte[] publicKey) {
            this.publicKey = publicKey;
            return this;
        }

        public SessionBuilder setPkVersion(int pkVersion) {
            this.pkVersion = pkVersion;
            return this;
        }

        public SessionBuilder setMlsVersion(MLSVersion mlsVersion) {
            this.mlsVersion = mlsVersion;
            return this;
        }

        /**
         * This is the callback used unless setSessionCallback replaces it after the build.
         */
        public SessionBuilder setSessionCallback2(ConnectionCallback callback) {
            sessionCallback = callback;
            return this;
        }

        public SessionBuilder setAnalysisCallback(AnalysisCallback callback) {
            analysisCallback = callback;
            return this;
        }

        public Session build() {
            return new Session(this);
        }

    }
}
