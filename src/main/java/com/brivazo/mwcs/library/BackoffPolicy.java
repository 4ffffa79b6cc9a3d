package com.brivazo.mwcs.library;

/**
 * The strategy for spacing out reconnect attempts.
 */
public interface BackoffPolicy {
    /**
     * Determines the delay until the next reconnect attempt.
     *
     * <p>This method should be called each time you make a new connect attempt.
     *
     * @return the amount of time to wait before the next attempt (in milliseconds)
     */
    long nextBackoff();

    /**
     * Provides {@link BackoffPolicy} instances.
     */
    public static interface BackoffPolicyFactory {
        /**
         * Constructs a new backoff policy.
         *
         * @return a backoff policy
         */
        BackoffPolicy newBackoffPolicy();
    }
}
