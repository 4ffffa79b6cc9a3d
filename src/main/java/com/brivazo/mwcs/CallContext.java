package com.brivazo.mwcs;

/**
 * Per-call state a transport receives with each new stream; the library's MwcsTrack is the one
 * kind it gets, and streams record their timings into it.
 */
public interface CallContext {
}
