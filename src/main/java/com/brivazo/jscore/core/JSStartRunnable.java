package com.brivazo.jscore.core;

/**
 * Starts a runtime on the JS thread it is posted to.
 */
public class JSStartRunnable implements Runnable {
    private final JSRuntime runtime;

    public JSStartRunnable(JSRuntime runtime) {
        this.runtime = runtime;
    }

    @Override
    public void run() {
        runtime.start();
    }
}
