package com.ixronex.net;

/**
 * A {@link ResponseCallback} under the name callers use where another ResponseCallback is already
 * imported.
 */
public interface HttpCallback<T> extends ResponseCallback<T> {
}
