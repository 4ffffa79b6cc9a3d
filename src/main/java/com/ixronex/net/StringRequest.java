/*
 * Volley request that delivers the response body as a String, decoded from MessagePack or from
 * charset-aware text according to the detected content type. When a transfer listener is set, it
 * receives the response headers before decoding.
 */
package com.ixronex.net;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;

class StringRequest extends BaseRequest<String> {

    public StringRequest(int method, String url, Map<String, String> headers, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, headers, listener, errorListener);
    }

    @Override
    protected Response<String> parseResponse(NetworkResponse response, ResponseContentType contentType) {
        if (transferListener != null) {
            transferListener.onResponseHeaders(response.headers);
        }
        switch (contentType) {
            case MSGPACK:
                // Delivers the toString text of the first MessagePack value, or "" when that value
                // is null. Every exception, including unpacking failures, becomes a
                // VolleyParseError.
                try {
                    org.msgpack.unpacker.MessagePackBufferUnpacker unpacker =
                            new org.msgpack.unpacker.MessagePackBufferUnpacker(getMsgpackFactory());
                    unpacker.feed(response.data);
                    org.msgpack.type.Value object = unpacker.readValue();
                    String data = object == null ? "" : object.toString();
                    return Response.success(data, HttpHeaderParser.parseCacheHeaders(response));
                } catch (IOException e) {
                    return Response.error(new VolleyParseError(e));
                } catch (JsonSyntaxException e) {
                    return Response.error(new VolleyParseError(e));
                } catch (Exception e) {
                    return Response.error(new VolleyParseError(e));
                }
            case JSON:
                String parsed;
                // Unlike MsgPackJsonRequest, an unknown charset does not fail: for example,
                // "charset=foo" falls back to new String(data) with the platform default charset.
                try {
                    parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    parsed = new String(response.data);
                } catch (Exception e) {
                    return Response.error(new VolleyParseError(e));
                }
                return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
        }
        // Content types other than MSGPACK and JSON return null.
        return null;
    }
}
