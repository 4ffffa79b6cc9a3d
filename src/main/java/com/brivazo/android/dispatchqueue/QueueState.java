/*
 * Single state of a dispatch queue; NORMAL is its only constant.
 */
package com.brivazo.android.dispatchqueue;

public enum QueueState {
    NORMAL
}
