package com.brivazo.mwpsdk.trace;

/**
 * The remote's tracer; the pipeline bootstrapper reports to it.
 */
public final class Tracer {

    public static final Tracer INSTANCE = new Tracer();

    private Tracer() {
    }
}
