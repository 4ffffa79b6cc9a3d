/*
 * Adapts a Queue2 to RxJava's Scheduler contract: each Worker schedules actions by submitting them
 * to the queue, immediately or after a delay, and ties the returned Future to the action's
 * subscription so that unsubscribing cancels the queued work. Each worker tracks its pending
 * actions in a CompositeSubscription, so unsubscribing the worker cancels all of them at once.
 */
package com.brivazo.android.awesome.schedulers;

import com.brivazo.android.dispatchqueue.Queue2;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import rx.Scheduler;
import rx.Subscription;
import rx.functions.Action0;
import rx.internal.schedulers.ScheduledAction;
import rx.subscriptions.CompositeSubscription;
import rx.subscriptions.Subscriptions;

/**
 * Custom RxJava Scheduler that runs in a specific Dispatch Queue
 */
public class DispatchQueueScheduler extends Scheduler {

    private final Queue2 queue;

    protected DispatchQueueScheduler(Queue2 queue) {
        this.queue = queue;
    }

    @Override
    public Worker createWorker() {
        return new InnerQueueScheduler(queue);
    }

    private class InnerQueueScheduler extends Worker {
        private final CompositeSubscription compositeSubscription = new CompositeSubscription();
        private final Queue2 queue;

        private InnerQueueScheduler(Queue2 queue) {
            this.queue = queue;
        }

        @Override
        public Subscription schedule(Action0 block) {
            return schedule(block, 0, TimeUnit.MILLISECONDS);
        }

        @Override
        public Subscription schedule(Action0 block, long delay, TimeUnit unit) {
            final ScheduledAction scheduledAction = new ScheduledAction(block);
            Future future;
            // If delaying is necessary, dispatch work with a given delay.
            if (delay > 0) {
                future = queue.submit(getRunBlock(scheduledAction), delay, unit);
            } else {
                // A delay of zero or less takes this path and runs as soon as the queue allows.
                future = queue.submit(getRunBlock(scheduledAction));
            }

            // Cancels with false, so unsubscribing stops work that has not started but does not
            // interrupt an action already running.
            scheduledAction.add(Subscriptions.create(new Action0() {
                @Override
                public void call() {
                    future.cancel(false);
                }
            }));

            // With the parent set, a finished or unsubscribed action removes itself from the
            // worker's composite, so completed actions are not kept there.
            scheduledAction.addParent(compositeSubscription);

            compositeSubscription.add(scheduledAction);
            return scheduledAction;
        }

        /**
         * Wraps the action as a Callable because submit is the call that returns a Future for
         * cancellation; the result is always null.
         */
        private Callable<Object> getRunBlock(final ScheduledAction scheduledAction) {
            return new Callable<Object>() {
                @Override
                public Object call() {
                    scheduledAction.run();
                    return null;
                }
            };
        }

        @Override
        public void unsubscribe() {
            compositeSubscription.unsubscribe();
        }

        @Override
        public boolean isUnsubscribed() {
            return compositeSubscription.isUnsubscribed();
        }
    }
}
