package com.brivazo.jscore.core;

/**
 * Stops a runtime on its JS thread.
 */
public class JSQuitRunnable implements Runnable {
    private final JSRuntime runtime;

    public JSQuitRunnable(JSRuntime runtime) {
        this.runtime = runtime;
    }

    @Override
    public void run() {
        runtime.quit();
    }
}
