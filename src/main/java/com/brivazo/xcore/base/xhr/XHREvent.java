/*
 * Event passed to the request's script event callback, carrying its type string and the XHRRequest
 * whose response fields it exposes.
 */
package com.brivazo.xcore.base.xhr;

import com.brivazo.xcore.base.JSFunctionEvent;

public class XHREvent extends JSFunctionEvent {
    public String type;
    public XHRRequest request;

    public XHREvent(String type, XHRRequest request) {
        super(type);
        this.type = type;
        this.request = request;
    }

    public String getType() {
        return type;
    }
}
