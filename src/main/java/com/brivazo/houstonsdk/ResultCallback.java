/*
 * Callback reporting either a result or an error code with a message.
 */
package com.brivazo.houstonsdk;

public interface ResultCallback<T> {
    public void onSuccess(T result);
    public void onError(int code, String msg);
}
