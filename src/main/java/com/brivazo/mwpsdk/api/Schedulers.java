package com.brivazo.mwpsdk.api;

/**
 * The schedulers a call can deliver its callbacks on.
 */
public final class Schedulers {

    private Schedulers() {
    }

    public interface ISchedulers {
        /** Runs on the main thread. */
        Scheduler mainThread();

        /** Runs on the thread that delivers the result. */
        Scheduler immediate();
    }
}
