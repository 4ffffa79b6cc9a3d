package com.brivazo.mwpsdk.request;

/**
 * T is the handle execute returns for the request in flight; cancel stops it.
 */
public interface NetSender<T> {

    T execute(Request2 request, NetCallback callback);

    boolean cancel(T handle);

    /**
     * Creates NetSender instances; the raw return type leaves T unchecked at the call site.
     */
    abstract class ExecutorFactory {

        public abstract NetSender getExecutor();

    }

}
