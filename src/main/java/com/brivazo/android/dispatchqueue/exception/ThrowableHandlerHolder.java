/*
 * Holds one process-wide ThrowableHandler in an AtomicReference so every thread reads the current
 * handler. The default handler ignores null, rethrows an Exception unchanged and wraps any other
 * Throwable, such as an Error, in a new Exception, so callers only need to catch Exception.
 */
package com.brivazo.android.dispatchqueue.exception;

import java.util.concurrent.atomic.AtomicReference;

public class ThrowableHandlerHolder {

    private final static ThrowableHandler DEFAULT_HANDLER = new ThrowableHandler() {
        @Override
        public void handle(Throwable e) throws Exception {
            if (e == null) {
                return;
            }
            if (e instanceof Exception) {
                throw (Exception) e;
            }
            throw new Exception(e);
        }
    };

    private final static ThrowableHandlerHolder INSTANCE = new ThrowableHandlerHolder();

    private final AtomicReference<ThrowableHandler> handler =
            new AtomicReference<ThrowableHandler>(DEFAULT_HANDLER);

    public static ThrowableHandlerHolder getInstance() {
        return INSTANCE;
    }

    public ThrowableHandler getHandler() {
        return handler.get();
    }
}
