/*
 * Base callback that holds an optional Scheduler and decides, per event, where a runnable
 * executes. Events not from cache run at once on the calling thread. Cached ones go to the
 * scheduler if one was given, otherwise they run inline too.
 */
package com.brivazo.mwpsdk.callback;

import com.brivazo.mwpsdk.RemoteContextImpl;
import com.brivazo.mwpsdk.api.EasyRemoteCallback;
import com.brivazo.mwpsdk.api.IRemoteContext;
import com.brivazo.mwpsdk.api.Scheduler;

public abstract class ScheduledRemoteCallback<T> extends EasyRemoteCallback<T> {

    protected final Scheduler scheduler;

    public ScheduledRemoteCallback(Scheduler scheduler) {
        this.scheduler = scheduler;
    }

    public Scheduler getScheduler() {
        return scheduler;
    }

    /**
     * The context must be a RemoteContextImpl or the cast throws ClassCastException; a null
     * context fails on the isFromCache call.
     */
    protected void runOn(IRemoteContext context, Runnable runnable) {
        RemoteContextImpl ctxtImpl = (RemoteContextImpl) context;
        /**
         * 如果不是在cache线程回调，直接执行
         */
        if (!ctxtImpl.isFromCache()) {
            runnable.run();
        } else {
            /**
             * 如果scheduler存在，则用scheduler调度
             */
            if (scheduler != null) {
                scheduler.schedule(runnable);
            }
            /**
             * 否则，直接执行
             */
            else {
                runnable.run();
            }
        }
    }

}
