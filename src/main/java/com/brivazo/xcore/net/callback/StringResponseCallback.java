/*
 * Base callback that casts each response to String and hands it to handleResponse, which
 * subclasses override; failures are ignored unless onFailure is overridden.
 */
package com.brivazo.xcore.net.callback;

import com.brivazo.xcore.net.ResultCallback;
import com.brivazo.xcore.ui.CoreContext;

public abstract class StringResponseCallback implements ResultCallback {

    private CoreContext activity;
    private String url;

    public StringResponseCallback(CoreContext activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void onResponse(Object res) {
        // A response that is not a String makes this cast throw ClassCastException.
        handleResponse((String) res);
    }

    /**
     * Receives the response as a string.
     */
    public void handleResponse(String result) {

    }

    @Override
    public void onFailure(String failureMessage) {

    }

}
