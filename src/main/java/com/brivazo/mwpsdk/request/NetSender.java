package com.brivazo.mwpsdk.request;

/**
 * T is the sender's own response type; isValid decides whether such a response counts as usable.
 */
public interface NetSender<T> {

    T execute(Request2 request, NetCallback callback);

    boolean isValid(T response);

    /**
     * Creates NetSender instances; the raw return type leaves T unchecked at the call site.
     */
    abstract class ExecutorFactory {

        public abstract NetSender create();

    }

}
