/*
 * Callback contract for disposing of a Throwable, possibly by rethrowing it.
 */
package com.brivazo.android.dispatchqueue.exception;

public interface ThrowableHandler {

    public void handle(Throwable e) throws Exception;
}
