package com.brivazo.xcore.ui.nodeimpl.operator;

import com.brivazo.jscore.thread.Dispatcher;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Carries reports from the native views to the CSS nodes: they are queued on the main thread and
 * run, in order, on the JS thread.
 */
public class ImplOperatorQueue {
    private final Dispatcher jsDispatcher;
    private final Dispatcher mainDispatcher;
    private final List<ImplOperator> pending = new ArrayList<>();

    public ImplOperatorQueue(Dispatcher jsDispatcher, Dispatcher mainDispatcher) {
        this.jsDispatcher = jsDispatcher;
        this.mainDispatcher = mainDispatcher;
    }

    public void add(ImplOperator operator) {
        synchronized (pending) {
            pending.add(operator);
        }
        schedule();
    }

    /** Like add, but replaces a queued report of the same type for the same node. */
    public void mark(ImplOperator operator) {
        synchronized (pending) {
            for (Iterator<ImplOperator> it = pending.iterator(); it.hasNext(); ) {
                ImplOperator queued = it.next();
                if (queued.type == operator.type && queued.node == operator.node) {
                    it.remove();
                }
            }
            pending.add(operator);
        }
        schedule();
    }

    private void schedule() {
        if (Thread.currentThread() == jsDispatcher.getThread()) {
            return;
        }
        jsDispatcher.post(new Runnable() {
            @Override
            public void run() {
                execute();
            }
        });
    }

    /** Runs every queued report; called on the JS thread. */
    public void execute() {
        List<ImplOperator> batch;
        synchronized (pending) {
            if (pending.isEmpty()) {
                return;
            }
            batch = new ArrayList<>(pending);
            pending.clear();
        }
        for (ImplOperator operator : batch) {
            operator.execute();
        }
    }

    /** The main thread the reports come from. */
    public Dispatcher getSourceThread() {
        return mainDispatcher;
    }
}
