package com.brivazo.xcore.net;

/**
 * Watches a page's network tasks start and end.
 */
public interface NetObserver {
    void onTaskStart(NetTask task);

    void onTaskEnd(NetTask task);

    /** Forgets the tasks under way. */
    void reset();

    /** The page is gone: nothing more is shown. */
    default void release() {
        reset();
    }
}
