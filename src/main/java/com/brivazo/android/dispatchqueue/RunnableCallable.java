/*
 * Runs the runnable field and returns null, adapting it to Callable.
 */
package com.brivazo.android.dispatchqueue;

import java.util.concurrent.Callable;

class RunnableCallable implements Callable<Object> {

    Runnable runnable;

    @Override
    public Object call() {
        this.runnable.run();
        return null;
    }
}
