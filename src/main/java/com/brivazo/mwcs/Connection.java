package com.brivazo.mwcs;

/**
 * A stream over the long link, as reported to AnalysisCallback when it completes.
 */
public interface Connection {
}
