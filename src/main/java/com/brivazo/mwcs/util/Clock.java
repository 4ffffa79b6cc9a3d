/*
 * Gives a shared Clock whose nanoTime is wall-clock milliseconds scaled to nanoseconds, so it
 * advances in steps of 1,000,000.
 */
package com.brivazo.mwcs.util;

import java.util.concurrent.TimeUnit;

/**
 * get current system ns time.
 */
public abstract class Clock {

  private static final Clock SYSTEM = new Clock() {
    @Override
    public long nanoTime() {
      return TimeUnit.MILLISECONDS.toNanos(System.currentTimeMillis());
    }
  };

  protected Clock() {
  }

  public static Clock getInstance() {
    return SYSTEM;
  }

  public abstract long nanoTime();
}
