/*
 * Produces growing, randomly jittered retry delays in milliseconds. Each policy instance keeps its
 * own current delay, and the factory hands out fresh instances that start from the initial delay.
 */
package com.brivazo.mwcs.library;

import java.util.Random;
import java.util.concurrent.TimeUnit;

public final class ExponentialBackoffPolicy implements BackoffPolicy {

    public static BackoffPolicy.BackoffPolicyFactory FACTORY = new ExponentialBackoffPolicyFactory();

    public static final class ExponentialBackoffPolicyFactory implements BackoffPolicy.BackoffPolicyFactory {

        @Override
        public BackoffPolicy newBackoffPolicy() {
            return new ExponentialBackoffPolicy();
        }
    }

    private Random random = new Random();

    private long initialBackoffMillis = TimeUnit.SECONDS.toMillis(1);
    private long maxBackoffMillis = TimeUnit.MINUTES.toMillis(2);
    private double multiplier = 1.6;
    private double jitter = 0.2;
    private long currentBackoffMillis = initialBackoffMillis;

    @Override
    public long nextBackoff() {
        // Returns the current delay plus up to 20% jitter either way, then grows the stored delay
        // by 1.6, capped at maxBackoffMillis. With the defaults, 1000 yields about 800 to 1200 and
        // stores 1600; the next call yields about 1280 to 1920 and stores 2560. Growth stops at
        // 120000.
        long backoff = currentBackoffMillis;

        double d = backoff;
        currentBackoffMillis = Math.min(Math.round(multiplier * d), maxBackoffMillis);

        return backoff + randomJitter(-jitter * d, jitter * d);
    }

    private long randomJitter(double min, double max) {
        return (long) (random.nextDouble() * (max - min) + min);
    }

    ExponentialBackoffPolicy setInitialBackoff(long initialBackoffMillis) {
        // Values under one second are raised to one second. The current delay resets too, so the
        // next nextBackoff starts from it.
        if (initialBackoffMillis < 1000) {
            initialBackoffMillis = TimeUnit.SECONDS.toMillis(1);
        }
        this.initialBackoffMillis = initialBackoffMillis;
        this.currentBackoffMillis = initialBackoffMillis;
        return this;
    }

    ExponentialBackoffPolicy setMaxBackoff(long maxBackoffMillis) {
        this.maxBackoffMillis = maxBackoffMillis;
        return this;
    }
}
