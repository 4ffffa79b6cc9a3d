/*
 * Volley request that turns the response body into an object of type T. The text comes either from
 * the toString of the first MessagePack value or from charset decoding, and is then converted by
 * the Converter if one is set, or otherwise by Gson into clazz. Failures become a
 * VolleyParseError; Gson syntax errors also log the URL and attach the failing text when it is
 * known.
 */
package com.ixronex.net;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;

class TypedRequest<T> extends BaseRequest<T> {
    private final Class<T> clazz;
    /**
     * Optional and read on every parse; when set, it replaces Gson for both content types.
     */
    private Converter<String, T> converter;

    public TypedRequest(int method, String url, Class<T> clazz, Map<String, String> headers,
                        Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, headers, listener, errorListener);
        this.clazz = clazz;
    }

    public void setConverter(Converter<String, T> converter) {
        this.converter = converter;
    }

    @Override
    protected Response<T> parseResponse(NetworkResponse response, ResponseContentType contentType) {
        if (transferListener != null) {
            transferListener.onResponseHeaders(response.headers);
        }
        String data = null;
        switch (contentType) {
            case MSGPACK:
                try {
                    org.msgpack.unpacker.MessagePackBufferUnpacker unpacker =
                            new org.msgpack.unpacker.MessagePackBufferUnpacker(getMsgpackFactory());
                    unpacker.feed(response.data);
                    org.msgpack.type.Value object = unpacker.readValue();

                    // data is assigned before conversion, so a JsonSyntaxException below carries
                    // the text that failed.
                    data = object == null ? "" : object.toString();
                    T result = converter == null ? getGson().fromJson(data, clazz) : converter.convert(data);
                    return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
                } catch (IOException e) {
                    return Response.error(new VolleyParseError(e));
                } catch (JsonSyntaxException e) {
                    Log.d("ParseError", "URL = " + getUrl());
                    return Response.error(new VolleyParseError(e, data));
                } catch (Throwable t) {
                    // 其他异常（如转换器抛出的异常）也作为解析错误返回
                    return Response.error(new VolleyParseError(t));
                }
            case JSON:
                // 解析失败统一作为请求失败返回
                UnsupportedEncodingException exc;
                try {
                    String json = new String(
                            response.data,
                            HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                    T result = converter == null ? getGson().fromJson(json, clazz) : converter.convert(json);
                    // data is assigned only after conversion succeeds, so a JsonSyntaxException in
                    // this branch builds its error with data still null.
                    data = json;
                    return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));

                } catch (UnsupportedEncodingException e) {
                    // An unknown charset is stored here and reported as a parse error after the
                    // try block.
                    exc = e;
                } catch (JsonSyntaxException e) {
                    Log.d("ParseError", "URL = " + getUrl());
                    return Response.error(new VolleyParseError(e, data));
                } catch (Throwable t) {
                    // 其他异常（如转换器抛出的异常）也作为解析错误返回
                    return Response.error(new VolleyParseError(t));
                }
                return Response.error(new VolleyParseError(exc));
        }
        // Content types other than MSGPACK and JSON return null.
        return null;
    }
}
