/*
 * Runs scripts on one JS thread in slot order, even when they arrive out of order. executeFrom
 * posts a task that stores a script in its slot, then runs every filled slot from the current
 * position up to the first empty one. A pending queue reserves slot 0 for executeAll and shifts
 * pendingRun's index up by one, so no script runs until executeAll has been called. Slot writes,
 * the position counter and listener calls all happen inside tasks posted to the thread.
 */
package com.brivazo.xcore.ui;

import com.brivazo.jscore.core.JSRuntime;
import com.brivazo.jscore.core.JSThread;

import java.util.concurrent.atomic.AtomicInteger;

class PendingScriptQueue {

    private int index = 0;
    private boolean pending;
    private String[] scripts;
    private JSThread thread;
    private JSRuntime runtime;
    private ExecuteListener listener;
    private final AtomicInteger pendingCount;
    private long startTime;
    private long endTime;

    PendingScriptQueue(int count, JSThread thread, JSRuntime runtime, boolean pending) {
        this.thread = thread;
        this.runtime = runtime;
        this.pending = pending;
        // The extra slot 0 is the gate that executeAll fills; with count 3 the array has 4 slots.
        if(pending) count += 1;
        this.scripts = new String[count];
        this.pendingCount = new AtomicInteger(count);
    }

    public void pendingRun(int index, final String script) {
        if(!pending) throw new RuntimeException("can not call pendingRun on a no pending queue");
        // pendingCount starts at the slot count and only pendingRun lowers it. With 3 scripts (4
        // slots), the first call takes it to 3, which equals length - 1, so endTime records the
        // first arrival. The third call takes it to 1, so startTime records the last arrival.
        if(pendingCount.decrementAndGet() == 1) {
            startTime = System.currentTimeMillis();
        }
        if(pendingCount.get() == scripts.length - 1) {
            endTime = System.currentTimeMillis();
        }
        executeFrom(index + 1, script);
    }

    public void executeAll() {
        if(!pending) throw new RuntimeException("can not call executeAll on a no pending queue");
        executeFrom(0, null);
    }

    public void executeFrom(final int index, final String script) {
        thread.post(new Runnable() {
            @Override
            public void run() {
                // A null script is stored as "", which counts as filled but is skipped when
                // running, so it cannot block later slots.
                PendingScriptQueue.this.scripts[index] = script == null ? "" : script;
                // run every script that has arrived, in order, up to the first gap
                while (PendingScriptQueue.this.index < PendingScriptQueue.this.scripts.length &&
                        PendingScriptQueue.this.scripts[PendingScriptQueue.this.index] != null
                        ) {
                    if(!"".equals(PendingScriptQueue.this.scripts[PendingScriptQueue.this.index])) {
                        String ret = runtime.runScript(PendingScriptQueue.this.scripts[PendingScriptQueue.this.index]);
                        // A null result from runScript is treated as a script error, reported
                        // with the index pendingRun was given for that script.
                        if(ret == null && listener != null) listener.onScriptError(PendingScriptQueue.this.index - (pending ? 1 : 0), PendingScriptQueue.this.scripts[PendingScriptQueue.this.index]);
                    }
                    PendingScriptQueue.this.index += 1;
                }
                // Completion is reported from whichever posted task moves the position past the
                // last slot.
                if(PendingScriptQueue.this.index ==  PendingScriptQueue.this.scripts.length && listener != null) {
                    listener.onComplete(startTime, endTime, System.currentTimeMillis());
                }
            }
        });
    }

    void setListener(ExecuteListener listener) {
        this.listener = listener;
    }

    interface ExecuteListener {
        void onScriptError(int index, String script);
        void onComplete(long startTime, long endTime, long completeTime);
    }
}
