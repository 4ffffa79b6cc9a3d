/*
 * Passes a network string response back to an XHRRequest. On success it stores the body, sets
 * readyState 4 and status 200 on the request, then posts dispatchEvent to the frame's thread. On
 * failure it posts dispatchError there instead. When the frame or its thread is null, nothing is
 * dispatched and only a debug line is logged.
 */
package com.brivazo.xcore.base.xhr;

import android.util.Log;

import com.brivazo.xcore.net.callback.StringResponseCallback;
import com.brivazo.xcore.ui.CoreContext;

public class XHRCallback extends StringResponseCallback{
    private CoreContext frame;
    private XHRRequest request;

    @Override
    public void onResponse(Object result) {
        handleResponse((String)result);
    }

    public XHRCallback(CoreContext frame, XHRRequest request) {
        super(frame, request.getUrl());
        this.frame = frame;
        this.request = request;
    }


    @Override
    public void handleResponse(String stringBody) {
        request.setResponseText(stringBody);
        // Status is set to 200 on every success path, whatever the server sent, and readyState 4
        // marks the request as complete.
        request.setReadyState(4);
        request.setStatus(200);
        if (frame != null && frame.getThread() != null) {
            frame.getThread().post(new Runnable() {
                @Override
                public void run() {
                    request.dispatchEvent(new XHREvent("XMLHttpRequest", request));
                }
            });
        } else {
            Log.d("XMLHTTPRequest", "frame 不存在");
        }
    }

    @Override
    public void onFailure(final String error) {
        if (frame != null && frame.getThread() != null) {
            frame.getThread().post(new Runnable() {
                @Override
                public void run() {
                    request.dispatchError(error);
                }
            });
        } else {
            Log.d("XMLHTTPRequest", "frame 不存在");
        }
    }
}
