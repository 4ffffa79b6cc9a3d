package com.brivazo.xcore.ui.cssnode.operator;

import com.brivazo.jscore.thread.Dispatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the operations CSS nodes send while the JS thread works, and hands them over in one
 * batch, in order, to the main thread on flush.
 */
public class CssOperatorQueue {
    private final Dispatcher mainDispatcher;
    private final Dispatcher jsDispatcher;
    private List<NodeOperatorCommand> pending = new ArrayList<>();

    public CssOperatorQueue(Dispatcher mainDispatcher, Dispatcher jsDispatcher) {
        this.mainDispatcher = mainDispatcher;
        this.jsDispatcher = jsDispatcher;
    }

    public synchronized void enqueue(NodeOperatorCommand command) {
        pending.add(command);
    }

    public void flush() {
        final List<NodeOperatorCommand> batch;
        synchronized (this) {
            if (pending.isEmpty()) {
                return;
            }
            batch = pending;
            pending = new ArrayList<>();
        }
        Runnable run = new Runnable() {
            @Override
            public void run() {
                for (NodeOperatorCommand command : batch) {
                    command.execute();
                }
            }
        };
        // run at once when already on the main thread, or when there is none to post to
        if (Thread.currentThread() == mainDispatcher.getThread() || !mainDispatcher.post(run)) {
            run.run();
        }
    }

    /** The JS thread the operations come from. */
    public Dispatcher getSourceThread() {
        return jsDispatcher;
    }
}
