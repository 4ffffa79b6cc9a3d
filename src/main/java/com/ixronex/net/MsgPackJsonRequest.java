/*
 * POST request whose response body is decoded into a JSONObject, either from MessagePack or from
 * JSON text, depending on the type that BaseRequest.getContentType reports. getBody always returns
 * null, and the RequestBody passed to setRequestBody is only stored and returned by
 * getRequestBody. The cache flag, priority and headers are held in fields. On delivery, the parsed
 * result reaches the listener through notifyListener.
 */
package com.ixronex.net;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.msgpack.MessagePack;

class MsgPackJsonRequest extends Request<JSONObject> {

    private boolean shouldCache = false;
    private final Response.Listener<JSONObject> listener;
    private final Map<String, String> headers;
    private RequestBody requestBody = null;
    /**
     * Shared by every instance; getMsgpackFactory creates it on first use.
     */
    private static MessagePack msgpackFactory;
    private Priority priority = Priority.NORMAL;

    public MsgPackJsonRequest(String url, Map<String, String> header,
                              Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        this.listener = listener;
        this.headers = header;
    }

    protected static MessagePack getMsgpackFactory() {
        if (msgpackFactory == null) {
            msgpackFactory = new MessagePack();
        }
        return msgpackFactory;
    }

    public void setRequestBody(RequestBody requestBody) {
        this.requestBody = requestBody;
    }

    /**
     * Keeps its own copy of the flag and also passes it to Volley's setShouldCache, so
     * isShouldCache and Volley's shouldCache report the same value.
     */
    public void setCacheable(boolean shouldCache) {
        this.shouldCache = shouldCache;
        setShouldCache(shouldCache);
    }

    @Override
    public final Map<String, String> getHeaders() {
        // Null headers from the constructor become an empty, immutable map.
        return (headers != null) ? headers : Collections.<String, String>emptyMap();
    }

    @Override
    protected final Map<String, String> getParams() {
        return Collections.emptyMap();
    }

    @Override
    public byte[] getBody() {
        // With a null body, Volley sends this POST with no payload, and the stored RequestBody is
        // not written here.
        return null;
    }

    public boolean isShouldCache() {
        return shouldCache;
    }

    public RequestBody getRequestBody() {
        return requestBody;
    }

    public void setPriority(Priority priority) {
        this.priority = priority;
    }

    @Override
    public Priority getPriority() {
        return priority;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        // The content type selects the decoder; a type that matches neither case falls out of the
        // switch.
        BaseRequest.ResponseContentType type = BaseRequest.getContentType(response);
        String data = null;
        switch (type) {
            case MSGPACK:
                try {
                    // A new unpacker is made for each response, and only the first MessagePack
                    // value is read. Its toString text is then parsed as JSON, so a null value
                    // gives "", which JSONObject rejects with a JSONException.
                    org.msgpack.unpacker.MessagePackBufferUnpacker unpacker =
                            new org.msgpack.unpacker.MessagePackBufferUnpacker(getMsgpackFactory());
                    unpacker.feed(response.data);
                    org.msgpack.type.Value object = unpacker.readValue();

                    data = object == null ? "" : object.toString();
                    JSONObject json = new JSONObject(data);
                    return Response.success(json, HttpHeaderParser.parseCacheHeaders(response));
                } catch (IOException e) {
                    return Response.error(new VolleyParseError(e));
                } catch (JSONException e) {
                    return Response.error(new VolleyParseError(e));
                }
            case JSON:
                try {
                    // The charset comes from the Content-Type header and defaults to UTF-8 when
                    // none is given, so "application/json; charset=GBK" is decoded as GBK. An
                    // unknown charset becomes a parse error.
                    String json = new String(
                            response.data,
                            HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                    return Response.success(
                            new JSONObject(json),
                            HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    return Response.error(new VolleyParseError(e));
                } catch (JSONException je) {
                    return Response.error(new VolleyParseError(je));
                }
        }
        // Reached only for content types other than MSGPACK and JSON.
        return null;
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        // notifyListener is protected and not final, so a subclass can change how the result
        // reaches the listener.
        notifyListener(response);
    }

    protected void notifyListener(JSONObject result) {
        listener.onResponse(result);
    }
}
