package com.ixronex.net;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * Payload written straight to a stream. contentLength is -1 unless a subclass knows the size.
 */
public abstract class RequestBody {

    abstract public void writeTo(OutputStream out) throws IOException;

    /** Returns the content type for this body. */
    abstract public MediaType contentType();

    /** Returns the number of bytes that will be written to {@code out} in a call to {@link #writeTo},
     * or -1 if that count is unknown. */
    public long contentLength() {
        return -1L;
    }

    /** Returns a new request body that transmits {@code content}. */
    public static RequestBody create(MediaType contentType, final byte[] content) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return contentType;
            }

            @Override
            public long contentLength() {
                // A null array is sent as an empty body: length 0 and no bytes written.
                return content != null ? content.length : 0;
            }

            @Override
            public void writeTo(OutputStream out) throws IOException {
                out.write(content != null ? content : new byte[0]);
            }
        };
    }

    /** Returns a new request body that transmits {@code content}. */
    public static RequestBody create(MediaType contentType, String content) {
        Charset charset = Charset.forName("UTF-8");
        // If the media type names no charset, UTF-8 is used and added to the type, so the header
        // matches the bytes. For example, "text/plain" becomes "text/plain; charset=utf-8". A null
        // type keeps UTF-8 and stays null. content must not be null.
        if (contentType != null) {
            charset = contentType.charset();
            if (charset == null) {
                charset = Charset.forName("UTF-8");
                contentType = MediaType.parse(contentType + "; charset=utf-8");
            }
        }
        return create(contentType, content.getBytes(charset));
    }

    /** Returns a request body that writes what an OkHttp body (form, multipart) holds. */
    static RequestBody create(final okhttp3.RequestBody body) {
        final MediaType contentType = MediaType.parse(String.valueOf(body.contentType()));
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return contentType;
            }

            @Override
            public long contentLength() {
                try {
                    return body.contentLength();
                } catch (IOException e) {
                    return -1L;
                }
            }

            @Override
            public void writeTo(OutputStream out) throws IOException {
                okio.BufferedSink sink = okio.Okio.buffer(okio.Okio.sink(out));
                body.writeTo(sink);
                sink.flush();
            }
        };
    }

    /** Returns a new request body that transmits the content of {@code file}. */
    public static RequestBody create(final MediaType contentType, final File content) {
        if (content == null) throw new NullPointerException("content == null");
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return contentType;
            }

            @Override
            public long contentLength() {
                // Read on each call, so it reflects the file size at that moment (0 if the file is
                // missing).
                return content.length();
            }

            @Override
            public void writeTo(OutputStream out) throws IOException {
                // Copies in 4096-byte chunks. The file stream is closed even if a write throws.
                byte[] buf = new byte[4096];
                FileInputStream fis = new FileInputStream(content);
                try {
                    for (int n; (n = fis.read(buf)) != -1; ) {
                        out.write(buf, 0, n);
                    }
                } finally {
                    fis.close();
                }
            }
        };
    }

}
