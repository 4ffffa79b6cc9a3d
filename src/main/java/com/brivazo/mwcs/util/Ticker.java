package com.brivazo.mwcs.util;

import java.util.concurrent.TimeUnit;

/**
 * A monotonic time source, read in the unit asked for.
 */
public abstract class Ticker {

    private static final Ticker SYSTEM = new Ticker() {
        @Override
        public long read(TimeUnit unit) {
            return unit.convert(System.nanoTime(), TimeUnit.NANOSECONDS);
        }
    };

    public static Ticker systemTicker() {
        return SYSTEM;
    }

    public abstract long read(TimeUnit unit);
}
