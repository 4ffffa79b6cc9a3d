/*
 * Schedules binds and asynchronous calls on the shared queue executor. Binds always start at once.
 * Calls start only while the running-call limits allow; otherwise they wait in readyAsyncCalls in
 * arrival order. When a bind or call finishes, finish removes it and promotes waiting calls, and
 * cancelAll cancels everything tracked. The deques are changed only under the dispatcher's
 * monitor.
 */
package com.brivazo.mwcs.library;

import com.brivazo.mwcs.Call;
import com.brivazo.mwcs.ClientBind;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.concurrent.Executor;
import java.util.logging.Level;

public class Dispatcher {
    /**
     * One shared instance; maxRequests caps the running calls at 64.
     */
    public static final Dispatcher INSTANCE = new Dispatcher();

    private int maxRequests = 64;
    private int maxRequestsPerHost = 5;
    private final Deque<ClientBind> runningBinds = new ArrayDeque<>();

    private final Deque<Call> runningAsyncCalls = new ArrayDeque<>();

    private final Deque<Call> readyAsyncCalls = new ArrayDeque<>();

    private Executor executorService() {
        return Utils.QUEUE_EXECUTOR;
    }

    /**
     * Binds skip both the limits and the waiting queue.
     */
    public synchronized void enqueueBind(ClientBind bind) {
        runningBinds.add(bind);
        executorService().execute(bind);
    }

    public synchronized void enqueueCall(Call call) {
        if (runningAsyncCalls.size() < maxRequests && runningCallsForHost(call) < maxRequestsPerHost) {
            runningAsyncCalls.add(call);
            executorService().execute(call);
        } else {
            readyAsyncCalls.add(call);
        }
    }

    private int runningCallsForHost(Call call) {
        int result = 0;
        for (Call c : runningAsyncCalls) {
            result++;
        }
        return result;
    }

    public void finishBind(ClientBind bind) {
        finish(runningBinds, bind, true);
    }

    public void finishCall(Call call) {
        finish(runningAsyncCalls, call, true);
    }

    /**
     * Removing an element that is absent does nothing. RealCall can call finishCall from both
     * finish and cancel, so the second removal frees no further slot and only re-runs promotion.
     */
    private <T> void finish(Deque<T> calls, T call, boolean promoteCalls) {
        synchronized (this) {
            calls.remove(call);
            if (promoteCalls) {
                promoteCalls();
            }
        }
    }

    public synchronized void cancelAll() {
        for (ClientBind call : runningBinds) {
            call.cancel();
        }

        for (Call call : readyAsyncCalls) {
            call.cancel();
        }

        for (Call call : runningAsyncCalls) {
            call.cancel();
        }
    }

    private void promoteCalls() {
        if (runningAsyncCalls.size() >= maxRequests) return; // Already running max capacity.
        if (readyAsyncCalls.isEmpty()) return; // No ready calls to promote.

        // Waiting calls are scanned oldest first. A call that cannot start is skipped rather than
        // blocking later ones, and the scan stops as soon as 64 calls are running.
        for (Iterator<Call> i = readyAsyncCalls.iterator(); i.hasNext(); ) {
            Call call = i.next();

            if (runningCallsForHost(call) < maxRequestsPerHost) {
                i.remove();
                runningAsyncCalls.add(call);
                executorService().execute(call);
            }

            if (runningAsyncCalls.size() >= maxRequests) return; // Reached max capacity.
        }
        // Logged only when the whole waiting queue was scanned without reaching the cap.
        PlatformEnv.getInstance().log(Level.FINE, toString());
    }

    public String toString() {
        return "Dispatcher{" +
                "readyAsyncCalls=" + readyAsyncCalls.size() +
                ",runningAsyncCalls=" + runningAsyncCalls.size() +
                ",runningAsyncBinds=" + runningBinds.size() +
                '}';
    }
}
