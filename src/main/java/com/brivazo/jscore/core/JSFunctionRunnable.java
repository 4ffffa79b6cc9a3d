package com.brivazo.jscore.core;

/**
 * Runs a JS function with no arguments, as a timer fires it.
 */
public class JSFunctionRunnable implements Runnable {
    private final JSFunction function;

    public JSFunctionRunnable(JSFunction function) {
        this.function = function;
    }

    @Override
    public void run() {
        function.invoke();
    }
}
