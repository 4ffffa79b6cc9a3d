package com.brivazo.xcore.net;

import com.brivazo.xcore.ui.CoreContext;

import java.util.concurrent.ExecutionException;

/**
 * One network request of a page, sent asynchronously (enqueue) or on the calling thread
 * (execute). Start one with {@link #create()}.
 */
public abstract class NetTask {
    protected final CoreContext context;
    protected final NetRequest request;
    protected String errorMessage;

    public NetTask(CoreContext context, NetRequest request) {
        this.context = context;
        this.request = request;
    }

    public static NetRequest create() {
        return new NetRequest();
    }

    public NetRequest getRequest() {
        return request;
    }

    /** Why the task failed, or null while it has not. */
    public String getErrorMessage() {
        return errorMessage;
    }

    public abstract void enqueue(ResultCallback callback);

    public abstract <T> T execute() throws InterruptedException, ExecutionException;

    /** The answer once the task has finished, or null. */
    public abstract <T> T getResult();

    public abstract void cancel();
}
