package com.brivazo.xcore.net;

/**
 * Gets a task's answer (a String, or a Bitmap for images) or its failure, on a network thread.
 */
public interface ResultCallback<T> {
    void onResponse(T response);

    void onFailure(String errorMessage);
}
