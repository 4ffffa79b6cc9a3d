/*
 * Runs an ordered list of labeled nodes and then an optional end handler, one step per call. The
 * constructor indexes labels once. Each execution from newExecution keeps its own cursor,
 * attributes, result and cancel points, and shares the pipeline's nodes, label map and handler. A
 * node moves the run on by calling proceed, jumping with jumpTo, or skipping to the end with
 * resume; a node that calls none of these leaves the run paused.
 */
package com.brivazo.wtpipeline.impl;

import com.brivazo.wtpipeline.Cancelable;
import com.brivazo.wtpipeline.Execution;
import com.brivazo.wtpipeline.FlowFactory;
import com.brivazo.wtpipeline.FlowHandler;
import com.brivazo.wtpipeline.LabeledFlow;
import com.brivazo.wtpipeline.LabeledNode;
import com.brivazo.wtpipeline.exception.DuplicateLabelException;
import com.brivazo.wtpipeline.exception.NoLabelFindedException;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import lombok.SneakyThrows;

public class Pipeline implements FlowFactory {

    /**
     * Placeholder value, so the concurrent map can serve as a set of cancel points.
     */
    private static final Object SENTINEL = new Object();
    private final List<LabeledNode> flows;
    /**
     * Maps each nonblank label to its node position; the handler's label maps to flows.size(), one
     * past the last node.
     */
    private final Map<String, Integer> labelIndex;
    private final FlowHandler handler;

    public Pipeline(List<LabeledNode> flows, FlowHandler handler) throws DuplicateLabelException {
        this.handler = handler;

        Map<String, Integer> labelIndex = new HashMap<String, Integer>();

        // With no nodes the handler's label is never indexed, so jumping to it fails.
        if (flows != null && !flows.isEmpty()) {
            this.flows = Collections.unmodifiableList(flows);

            for (int i = 0; i < flows.size(); i++) {
                LabeledNode flow = flows.get(i);
                String label = flow.getLabel();
                if (label == null || label.length() <= 0) {
                    continue;
                }

                if (labelIndex.containsKey(label)) {
                    throw new DuplicateLabelException(String.format("%s has duplicate label : %s",
                            flow.getClass().getName(), label));
                }

                labelIndex.put(label, i);
            }

            if (hasLabel(this.handler)) {
                String label = this.handler.getLabel();

                if (labelIndex.containsKey(label)) {
                    throw new DuplicateLabelException(String.format("%s has duplicate label : %s",
                            this.handler.getClass().getName(), label));
                }

                // Example: with nodes at 0, 1 and 2 the handler label gets 3, and jumpTo then
                // leaves the cursor at the end so proceed calls the handler.
                labelIndex.put(label, this.flows.size());
            }
        } else {
            this.flows = Collections.emptyList();
        }

        this.labelIndex = Collections.unmodifiableMap(labelIndex);
    }

    private static boolean hasLabel(FlowHandler handler) {
        if (handler != null) {
            String label = handler.getLabel();
            if (label != null && label.length() > 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Execution newExecution() {
        return new ExecutionImpl();
    }

    private final class ExecutionImpl implements LabeledFlow, Execution {
        private final Map<Cancelable, Object> cancelables = new ConcurrentHashMap<>();
        private final Map<String, Object> attributes = new ConcurrentHashMap<>();
        private final Lock lock = new ReentrantLock();
        private final Condition finishedCondition = lock.newCondition();
        /**
         * Volatile so a cursor replaced by jumpTo on one thread is seen by proceed on another.
         */
        private volatile ListIterator<LabeledNode> iterator = flows.listIterator();

        private volatile Object result;
        private boolean resumed;
        private boolean finished;
        private boolean forced;
        /**
         * Set before the handler runs, so a proceed from inside the handler finishes the run
         * instead of calling the handler again.
         */
        private volatile boolean handlerCalled;

        public ExecutionImpl() {
        }

        @Override
        public void proceed() {
            // After finish or cancel, every further step is ignored.
            if (isFinished()) {
                return;
            }

            // 已恢复时跳过剩余结点，直接交给结束处理
            if (!isResumed() && iterator.hasNext()) {
                // The node receives this execution and must call back to advance; synchronous
                // callbacks nest on the call stack.
                iterator.next().handle(this);
                return;
            }

            // With a handler, reaching the end only calls it; the run finishes on the next proceed
            // after that.
            if (!handlerCalled && handler != null) {
                callHandler();
            } else {
                finish(false);
            }
        }

        @Override
        public void addCancelable(Cancelable cancelable) {
            cancelables.put(cancelable, SENTINEL);
        }

        private void finish(boolean abortion) {
            try {
                lock.lock();
                if (abortion) {
                    this.forced = true;
                }
                finished = true;
                finishedCondition.signalAll();
            } finally {
                lock.unlock();
            }
        }

        private void callHandler() {
            handlerCalled = true;
            handler.handle(this);
        }

        /**
         * Lets the lookup failure propagate without a throws clause on jumpTo.
         */
        @SneakyThrows
        @Override
        public void jumpTo(String label) {
            Integer index = labelIndex.get(label);

            if (index == null) {
                throw new NoLabelFindedException("Can't find this label:" + label);
            }

            // Indexes come from the constructor, so the highest is flows.size(), which
            // listIterator accepts as the end position.
            if (index > flows.size()) {
                throw new NoLabelFindedException(String.format("Label %s is out of range [%s]",
                        label, index));
            }

            iterator = flows.listIterator(index);

            // The jump also runs the target node at once, on the caller's stack.
            proceed();
        }

        @Override
        public <T> T getResult() {
            return (T) result;
        }

        @Override
        public <T> void setResult(T result) {
            this.result = result;
        }

        @Override
        public void awaitFinish() {
            try {
                lock.lock();
                // The loop guards against spurious wakeups; interrupts are ignored, so only finish
                // can end the wait.
                while (!finished) {
                    finishedCondition.awaitUninterruptibly();
                }
            } finally {
                lock.unlock();
            }
        }

        private boolean isFinished() {
            try {
                lock.lock();
                return finished;
            } finally {
                lock.unlock();
            }
        }

        @Override
        public void resume() {
            try {
                lock.lock();
                this.resumed = true;
            } finally {
                lock.unlock();
            }

            // With resumed set, proceed skips the remaining nodes and goes to the handler or
            // finishes.
            proceed();
        }

        public boolean isResumed() {
            try {
                lock.lock();
                return resumed;
            } finally {
                lock.unlock();
            }
        }

        @Override
        public Map<String, Object> getAttributes() {
            return attributes;
        }

        @Override
        public void next() {
            proceed();
        }

        @Override
        public void cancel() {
            // Finishing first releases waiters and stops further steps before the cancel points
            // run.
            finish(true);

            for (Cancelable cancelable : cancelables.keySet()) {
                try {
                    // Failures are swallowed so one cancel point can't stop the others from being
                    // canceled.
                    cancelable.cancel();
                } catch (Throwable t) {
                }
            }

            this.cancelables.clear();
        }
    }
}
