package com.brivazo.android.dispatchqueue;

/**
 * How a named queue runs its blocks: one after another, or side by side.
 */
public enum QueueType {
    SERIAL,
    CONCURRENT
}
