/*
 * Wraps a caller's IRemoteCallback and forwards completed, canceled and cached events to whichever
 * CallbackList sub-interfaces that object implements, running each through the parent's runOn. A
 * single flag makes completed and canceled one-shot and mutually exclusive: whichever arrives
 * first is delivered, and the other is dropped afterwards. Cached events are not gated and may be
 * forwarded any number of times, before or after completion.
 */
package com.brivazo.mwpsdk.callback;

import com.brivazo.mwpsdk.api.CallbackList;
import com.brivazo.mwpsdk.api.IRemoteCallback;
import com.brivazo.mwpsdk.api.IRemoteContext;
import com.brivazo.mwpsdk.api.IRemoteResponse;
import com.brivazo.mwpsdk.api.Scheduler;

import java.lang.reflect.Type;
import java.util.concurrent.atomic.AtomicBoolean;

public class DispatchingCallback<T> extends ScheduledRemoteCallback<T> {

    // 用于防止多个Completed/Canceled事件
    private AtomicBoolean finished = new AtomicBoolean(false);

    /**
     * May be null; every dispatch checks it, and a null callback receives nothing.
     */
    protected final IRemoteCallback callback;

    protected Type responseType;

    public DispatchingCallback(IRemoteCallback callback, Scheduler scheduler) {
        super(scheduler);
        this.callback = callback;
    }

    @Override
    public void onCompleted(final IRemoteContext context, final IRemoteResponse<T> response) {

        // The flag is set even if the callback lacks the completed interface, so a later cancel is
        // still suppressed.
        if (!finished.compareAndSet(false,true)) {
            /* 如果Completed或者Canceled事件已经发送过 */
            return;
        }

        // The instanceof test in hasCompletedCallback is what makes the cast inside run valid.
        if (hasCompletedCallback()) {
            runOn(context, new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        ((CallbackList.IRemoteCompletedCallback) callback).onCompleted(context, response);
                    }
                }
            });
        }
    }

    @Override
    public void onCanceled(final IRemoteContext context) {
        if (!finished.compareAndSet(false,true)) {
            /* 如果Completed或者Canceled事件已经发送过 */
            return;
        }

        if (hasCanceledCallback()) {
            runOn(context, new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        ((CallbackList.IRemoteCanceledCallback) callback).onCanceled(context);
                    }
                }
            });
        }
    }

    @Override
    public void onCached(final IRemoteContext context, final IRemoteResponse<T> response) {
        // No finished check here, so cached responses still reach the callback after completion or
        // cancellation.
        if (hasCacheCallback()) {
            runOn(context, new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        ((CallbackList.IRemoteCacheCallback) callback).onCached(context, response);
                    }
                }
            });
        }
    }

    /**
     * A callback may implement several of these interfaces and then receives each matching event.
     */
    public final boolean hasCanceledCallback() {
        return callback != null && callback instanceof CallbackList.IRemoteCanceledCallback;
    }

    public final boolean hasCacheCallback() {
        return callback != null && callback instanceof CallbackList.IRemoteCacheCallback;
    }

    public final boolean hasCompletedCallback() {
        return callback != null && callback instanceof CallbackList.IRemoteCompletedCallback;
    }

    public IRemoteCallback getCallback() {
        return callback;
    }

    public Type getResponseType() {
        return responseType;
    }

    /**
     * Nothing in this class reads responseType; it is only held for getResponseType.
     */
    public void setResponseType(Type responseType) {
        this.responseType = responseType;
    }
}
