package com.brivazo.xcore.net;

import com.brivazo.xcore.net.callback.SelectingNetTask;
import com.brivazo.xcore.ui.CoreContext;

/**
 * A request being put together: method, URL, body, wanted answer type and the page it is for
 * (whose user agent, cookies and request hook it uses). execute sends it.
 */
public class NetRequest {
    private NetMethod method = NetMethod.GET;
    private String url;
    private String body;
    private CoreContext context;
    private NetWantedType wantedType = NetWantedType.STRING;

    public NetRequest setMethod(NetMethod method) {
        this.method = method;
        return this;
    }

    public NetRequest setUrl(String url) {
        this.url = url;
        return this;
    }

    public NetRequest setBody(String body) {
        this.body = body;
        return this;
    }

    public NetRequest setContext(CoreContext context) {
        this.context = context;
        return this;
    }

    public NetRequest setWantedType(NetWantedType wantedType) {
        this.wantedType = wantedType;
        return this;
    }

    public NetMethod getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public String getBody() {
        return body;
    }

    public CoreContext getContext() {
        return context;
    }

    public NetWantedType getWantedType() {
        return wantedType;
    }

    /** Sends the request; the callback gets the answer on a network thread. */
    public NetTask execute(ResultCallback callback) {
        NetTask task = new SelectingNetTask(context, this);
        task.enqueue(callback);
        return task;
    }
}
