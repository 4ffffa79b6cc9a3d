package com.brivazo.mwpsdk.domain;

/**
 * Counts the retries of one request against a limit.
 */
public class RetryEntity {

    private final int limit;
    private int retryTime;

    public RetryEntity() {
        this(1);
    }

    public RetryEntity(int limit) {
        this.limit = limit;
    }

    public synchronized boolean isLimitedRetryTime() {
        return retryTime >= limit;
    }

    public synchronized void addRetryTime() {
        retryTime++;
    }
}
