/*
 * Holds the state of one XMLHttpRequest-style call made from script. open records the method and
 * URL, and send starts a NetTask with an XHRCallback. That callback later fills responseText,
 * readyState and status, then calls dispatchEvent or dispatchError. The two JSFunction fields are
 * the script handlers, and release detaches and drops them.
 */
package com.brivazo.xcore.base.xhr;

import android.util.Log;

import com.brivazo.jscore.core.JSFunction;
import com.brivazo.xcore.net.NetMethod;
import com.brivazo.xcore.net.NetTask;
import com.brivazo.xcore.ui.CoreContext;

public class XHRRequest {
    private JSFunction eventCallback;
    private JSFunction errorCallback;
    private String responseText;
    private int status;
    private int readyState;
    private int method;
    private String url;
    private CoreContext frame;

    public XHRRequest(CoreContext frame) {
        this.frame = frame;
    }


    public void dispatchEvent(final XHREvent event) {
        if (eventCallback != null) {
            eventCallback.invoke(new Object[]{event});
        }
    }

    public void dispatchError(String error) {
        if (errorCallback != null) {
            errorCallback.invoke(new Object[]{error});
        }
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setReadyState(int readyState) {
        this.readyState = readyState;
    }

    public void setResponseText(String responseText) {
        this.responseText = responseText;
    }

    public int getReadyState() {
        return readyState;
    }

    public String getResponseText() {
        return responseText;
    }

    public void setEventCallback(JSFunction eventCallback) {
        this.eventCallback = eventCallback;
    }

    public void setErrorCallback(JSFunction errorCallback) {
        this.errorCallback = errorCallback;
    }


    public void open(String method, final String url) {
        Log.d("xcore-", "native open");
        // The match ignores case, and every other method maps to 0 and is sent as GET, so "PUT"
        // becomes a GET.
        if (method.equalsIgnoreCase("post")) {
            this.method = 1;
        } else {
            this.method = 0;
        }
        this.url = url;
    }


    public void send() {
        // Requires open to have run first; otherwise url is still null and method 0, which maps to
        // GET.
        NetTask.create().setMethod(method == 1 ? NetMethod.POST : NetMethod.GET).setUrl(url).setContext(frame).execute(new XHRCallback(frame, this));
    }

    public String getUrl() {return url;}

    public void release() {
        // Each handler's native target is cleared before its reference is dropped, so a second
        // call finds both fields null and does nothing.
        if (eventCallback != null) {
            eventCallback.setNativeTarget(null);
            eventCallback = null;
        }
        if (errorCallback != null) {
            errorCallback.setNativeTarget(null);
            errorCallback = null;
        }
    }


}
