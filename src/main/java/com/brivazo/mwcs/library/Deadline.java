package com.brivazo.mwcs.library;

import com.brivazo.mwcs.util.Clock;

import java.util.concurrent.TimeUnit;

/**
 * A point in time on the Clock's nanoTime scale, not wall-clock time.
 */
public final class Deadline implements Comparable<Deadline> {

    private static final Clock SYSTEM_CLOCK = Clock.getInstance();
    /**
     * Upper bound for a deadline's duration, so that adding it to a nano time does not overflow.
     */
    private static final long MAX_DURATION_NANOS = TimeUnit.DAYS.toNanos(36500);
    /**
     * A symmetric lower bound, so large negative durations are clamped as well.
     */
    private static final long MIN_DURATION_NANOS = -MAX_DURATION_NANOS;
    private final Clock clock;
    private final long deadlineNanos;
    private volatile boolean expired;

    public static Deadline after(long duration, TimeUnit unit) {
        return afterWithTicker(duration, unit, SYSTEM_CLOCK);
    }

    /**
     * {@link #after(long, TimeUnit)} with an explicit clock.
     */
    static Deadline afterWithTicker(long duration, TimeUnit unit, Clock clock) {
        checkNotNull(unit, "units");
        // toNanos saturates at Long.MAX_VALUE for huge inputs. The constructor then clamps that to
        // 36500 days.
        return new Deadline(clock, unit.toNanos(duration), true);
    }

    private Deadline(Clock clock, long duration, boolean baseOnNow) {
        this(clock, clock.nanoTime(), duration, baseOnNow);
    }

    private Deadline(Clock clock, long baseNanos, long duration, boolean baseOnNow) {
        this.clock = clock;

        // Clamp duration to the bounds that guarantee it can go into a 64 bit signed integer.
        duration = Math.min(MAX_DURATION_NANOS, Math.max(MIN_DURATION_NANOS, duration));
        this.deadlineNanos = baseNanos + duration;

        // A deadline created with a non-positive duration is already expired.
        this.expired = baseOnNow && duration <= 0;
    }

    public long timeRemaining(TimeUnit unit) {
        long nowNanos = clock.nanoTime();
        // Remember once the deadline has passed.
        if (!expired && deadlineNanos - nowNanos <= 0) {
            expired = true;
        }
        // The result is negative once the deadline has passed. convert truncates toward zero, so
        // 1.5 s remaining reads as 1 in SECONDS.
        return unit.convert(deadlineNanos - nowNanos, TimeUnit.NANOSECONDS);
    }

    @Override
    public String toString() {
        return timeRemaining(TimeUnit.NANOSECONDS) + " ns from now";
    }

    /**
     * Orders deadlines by the point in time at which they expire.
     */
    @Override
    public int compareTo(Deadline that) {
        // Subtracting rather than comparing directly keeps the order correct across nanoTime
        // wraparound, because clamped durations keep the difference in range.
        long diff = deadlineNanos - that.deadlineNanos;
        if (diff < 0) {
            return -1;
        } else if (diff > 0) {
            return 1;
        }
        return 0;
    }

    private static <T> T checkNotNull(T reference, Object errorMessage) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(errorMessage));
        }
        return reference;
    }
}
