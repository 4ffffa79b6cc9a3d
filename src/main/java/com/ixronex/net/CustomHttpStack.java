/*
 * performRequest builds the header map and picks either a streamed RequestBody or the request's
 * byte array. It then opens an HttpURLConnection, writes the body, and wraps the status, headers
 * and response stream in an Apache BasicHttpResponse for Volley to read. For a BaseRequest it
 * reads requestBody, transferListener and followRedirects, and writes speed back after the upload,
 * while CountingStream carries the progress reports. A failure while writing disconnects the
 * connection and the IOException propagates to Volley.
 */
package com.ixronex.net;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HttpStack;

import java.io.ByteArrayInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpResponse;

/**
 * Volley's transport over HttpURLConnection. Unlike HurlStack it streams a {@link RequestBody}
 * (reporting upload progress and speed to the request's TransferListener), sends the body a
 * {@link MsgPackJsonRequest} holds, and follows redirects only when the request asks to.
 */
class CustomHttpStack implements HttpStack {

    /**
     * The order follows Volley's Request.Method ids, GET 0 to PATCH 7, because the method id
     * indexes this array.
     */
    static final String[] METHODS = {"GET", "POST", "PUT", "DELETE", "HEAD", "OPTIONS", "TRACE", "PATCH"};

    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        // Copied so the request's own map is not changed; Volley's additionalHeaders win on a name
        // clash.
        Map<String, String> headers = new HashMap<String, String>(request.getHeaders());
        headers.putAll(additionalHeaders);

        RequestBody body = null;
        TransferListener listener = null;
        if (request instanceof BaseRequest) {
            body = ((BaseRequest<?>) request).requestBody;
            listener = ((BaseRequest<?>) request).transferListener;
        } else if (request instanceof MsgPackJsonRequest) {
            body = ((MsgPackJsonRequest) request).getRequestBody();
        }
        // getBody is called only when there is no streamed body, so a RequestBody is never also
        // buffered whole through BaseRequest.getBody.
        byte[] bytes = body == null ? request.getBody() : null;

        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        connection.setConnectTimeout(request.getTimeoutMs());
        connection.setReadTimeout(request.getTimeoutMs());
        connection.setUseCaches(false);
        connection.setDoInput(true);
        // Only a BaseRequest with followRedirects set follows redirects; every other request
        // receives the 3xx response itself.
        connection.setInstanceFollowRedirects(request instanceof BaseRequest && ((BaseRequest<?>) request).followRedirects);
        // Volley's method ids index METHODS; DEPRECATED_GET_OR_POST (-1) is POST with a body.
        int method = request.getMethod();
        connection.setRequestMethod(method >= 0 ? METHODS[method] : (bytes != null ? "POST" : "GET"));
        // Added only when there is a body. For a BaseRequest, this is the RequestBody's own media
        // type when it has one.
        if ((body != null || bytes != null) && !headers.containsKey("Content-Type")) {
            headers.put("Content-Type", request.getBodyContentType());
        }
        for (Map.Entry<String, String> header : headers.entrySet()) {
            connection.addRequestProperty(header.getKey(), header.getValue());
        }
        if (listener != null) {
            // The listener sees the final map, including any Content-Type added above.
            listener.onRequestHeaders(headers);
        }

        if (body != null) {
            long start = System.currentTimeMillis();
            // A known length uses fixed-length streaming. With -1, the connection keeps its
            // default handling, which buffers the body before sending.
            long length = body.contentLength();
            if (length >= 0) {
                connection.setFixedLengthStreamingMode(length);
            }
            connection.setDoOutput(true);
            // sent stays false if opening or writing throws; the finally block then disconnects
            // and the exception goes up, while on success the connection stays open for the
            // response.
            boolean sent = false;
            CountingStream out = null;
            try {
                out = new CountingStream(connection.getOutputStream(), length, listener);
                body.writeTo(out);
                out.close();
                sent = true;
            } finally {
                if (!sent) {
                    connection.disconnect();
                }
            }
            // Speed is in bytes per second: 500,000 bytes in 250 ms gives 2,000,000. The max with
            // 1 stops an upload under a millisecond from dividing by zero.
            if (request instanceof BaseRequest) {
                ((BaseRequest<?>) request).speed = out.count * 1000 / Math.max(1, System.currentTimeMillis() - start);
            }
        } else if (bytes != null) {
            connection.setDoOutput(true);
            boolean sent = false;
            try {
                OutputStream out = connection.getOutputStream();
                out.write(bytes);
                out.close();
                sent = true;
            } finally {
                if (!sent) {
                    connection.disconnect();
                }
            }
        }

        // HttpURLConnection returns -1 when the reply is not valid HTTP.
        int code = connection.getResponseCode();
        if (code == -1) {
            throw new IOException("Could not retrieve response code from HttpUrlConnection.");
        }
        BasicHttpResponse response = new BasicHttpResponse(
                new ProtocolVersion("HTTP", 1, 1), code, connection.getResponseMessage());
        BasicHttpEntity entity = new BasicHttpEntity();
        InputStream in;
        // getInputStream throws for error statuses such as 404, in which case the error stream
        // supplies the body.
        try {
            in = connection.getInputStream();
        } catch (IOException e) {
            in = connection.getErrorStream();
        }
        // an error without a body (a 404, say) still reaches the caller with its status
        entity.setContent(in != null ? in : new ByteArrayInputStream(new byte[0]));
        // This is -1 when the server sent no length.
        entity.setContentLength(connection.getContentLength());
        entity.setContentEncoding(connection.getContentEncoding());
        entity.setContentType(connection.getContentType());
        response.setEntity(entity);
        for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
            // The null key holds the status line, and only the first value of a repeated header is
            // kept.
            if (header.getKey() != null) {
                response.addHeader(new BasicHeader(header.getKey(), header.getValue().get(0)));
            }
        }
        return response;
    }

    /** Counts the bytes written and reports each write as upload progress. */
    private static class CountingStream extends FilterOutputStream {
        /**
         * The total body length, or -1 when unknown, in which case progress reports 0 percent.
         */
        private final long total;
        private final TransferListener listener;
        /**
         * Read after close to compute the upload speed.
         */
        long count;

        CountingStream(OutputStream out, long total, TransferListener listener) {
            super(out);
            this.total = total;
            this.listener = listener;
        }

        @Override
        public void write(byte[] buffer, int offset, int length) throws IOException {
            out.write(buffer, offset, length);
            count += length;
            if (listener != null) {
                // Reports the percent of the total written so far: 2,048 of 8,192 bytes reports
                // 25.
                listener.onProgress(total > 0 ? (int) (count * 100 / total) : 0, total, count);
            }
        }

        @Override
        public void write(int b) throws IOException {
            // Routed through the array write so each byte is counted and reported exactly once;
            // FilterOutputStream's own array write would otherwise go byte by byte.
            write(new byte[]{(byte) b}, 0, 1);
        }
    }
}
