package com.ixronex.net;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.ixronex.utils.AppGlobals;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Map;

import org.msgpack.MessagePack;

/**
 * A Volley request whose body is a {@link RequestBody} and whose response is decoded by the
 * subclass according to its content type (msgpack, or else text/JSON).
 */
abstract class BaseRequest<T> extends Request<T> {

    enum ResponseContentType {
        JSON,
        MSGPACK
    }

    private static MessagePack msgpackFactory;

    private final Response.Listener<T> listener;
    protected Map<String, String> requestHeaders;
    protected TransferListener transferListener;
    /** Bytes of headers and body sent so far, counted by subclasses. */
    protected long requestSize;
    /** Upload speed of the last body sent, in bytes per second; set by CustomHttpStack. */
    protected long speed;
    RequestBody requestBody;
    boolean followRedirects;
    private Priority priority = Priority.NORMAL;

    public BaseRequest(int method, String url, Map<String, String> headers, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
        this.requestHeaders = headers;
    }

    protected abstract Response<T> parseResponse(NetworkResponse response, ResponseContentType contentType);

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        return parseResponse(response, getContentType(response));
    }

    /**
     * MSGPACK when the response's Content-Type names msgpack, JSON (any text) otherwise.
     */
    static ResponseContentType getContentType(NetworkResponse response) {
        String contentType = null;
        if (response.headers != null) {
            for (Map.Entry<String, String> header : response.headers.entrySet()) {
                if ("Content-Type".equalsIgnoreCase(header.getKey())) {
                    contentType = header.getValue();
                }
            }
        }
        return contentType != null && contentType.toLowerCase().contains("msgpack")
                ? ResponseContentType.MSGPACK : ResponseContentType.JSON;
    }

    protected static MessagePack getMsgpackFactory() {
        if (msgpackFactory == null) {
            msgpackFactory = new MessagePack();
        }
        return msgpackFactory;
    }

    protected static Gson getGson() {
        return AppGlobals.getGson();
    }

    /** Size of the headers as sent: "name: value\r\n" each. */
    protected static long getHeadersSize(Map<String, String> headers) {
        long size = 0;
        for (Map.Entry<String, String> header : headers.entrySet()) {
            size += String.valueOf(header.getKey()).length() + String.valueOf(header.getValue()).length() + 4;
        }
        return size;
    }

    @Override
    public Map<String, String> getHeaders() {
        return requestHeaders != null ? requestHeaders : Collections.<String, String>emptyMap();
    }

    @Override
    public String getBodyContentType() {
        MediaType contentType = requestBody != null ? requestBody.contentType() : null;
        return contentType != null ? contentType.toString() : super.getBodyContentType();
    }

    /** The body's bytes, or null without a body. CustomHttpStack streams the body instead. */
    @Override
    public byte[] getBody() {
        if (requestBody == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            requestBody.writeTo(out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    void setPriority(Priority priority) {
        this.priority = priority;
    }

    @Override
    public Priority getPriority() {
        return priority;
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }
}
