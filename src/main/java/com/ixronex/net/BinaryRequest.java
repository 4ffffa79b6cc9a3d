/*
 * Volley request that gives its listener the raw response bytes unchanged, with cache metadata
 * parsed from the response headers. When a transfer listener is set, parseResponse first reports
 * the response headers to it. getHeaders adds the header size and body size to the inherited
 * requestSize and reports that total, with the current speed, to the same listener.
 */
package com.ixronex.net;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.Collections;
import java.util.Map;

class BinaryRequest extends BaseRequest<byte[]> {

    public BinaryRequest(int method, String url, Map<String, String> headers, Response.Listener<byte[]> listener, Response.ErrorListener errorListener) {
        super(method, url, headers, listener, errorListener);
    }

    @Override
    protected Response<byte[]> parseResponse(NetworkResponse response, ResponseContentType contentType) {
        if (transferListener != null) {
            transferListener.onResponseHeaders(response.headers);
        }
        // The contentType argument is not used: the body is passed through untouched whatever its
        // type.
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers;
        if (requestHeaders == null) {
            headers = Collections.emptyMap();
        } else {
            headers = requestHeaders;
        }

        // 统计请求头与包体大小
        requestSize += getHeadersSize(headers);
        byte[] body = getBody();
        // A null body counts as zero bytes. Each call to getHeaders adds to requestSize again
        // rather than resetting it.
        requestSize += (body == null) ? 0 : body.length;
        if (transferListener != null) {
            transferListener.onSpeed(speed, requestSize);
        }
        return headers;
    }
}
