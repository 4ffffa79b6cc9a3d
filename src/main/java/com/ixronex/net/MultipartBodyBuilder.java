/*
 * Wraps OkHttp's MultipartBody.Builder and converts between this package's MediaType and
 * RequestBody and OkHttp's own types. Fields and parts go into the one builder in the order they
 * are added, and build hands the finished OkHttp body to RequestBody.create.
 */
package com.ixronex.net;

import java.io.IOException;
import java.util.Map;

import okio.BufferedSink;

/**
 * Builds a multipart body (multipart/mixed unless set) with OkHttp's MultipartBody: plain fields, and
 * parts given by their headers (Content-Disposition, ...) and a body whose type becomes the part's
 * Content-Type.
 */
public final class MultipartBodyBuilder {

    /**
     * Parsed once; pass FORM to setType for multipart/form-data.
     */
    public static final MediaType MIXED = MediaType.parse("multipart/mixed");
    public static final MediaType FORM = MediaType.parse("multipart/form-data");

    private final okhttp3.MultipartBody.Builder multipart = new okhttp3.MultipartBody.Builder();

    public MultipartBodyBuilder setType(MediaType type) {
        // The type goes over as its written text; OkHttp's get throws on text it cannot parse.
        multipart.setType(okhttp3.MediaType.get(type.toString()));
        return this;
    }

    public MultipartBodyBuilder add(String name, String value) {
        multipart.addFormDataPart(name, value);
        return this;
    }

    public MultipartBodyBuilder addFiles(Map<String, String> headers, final RequestBody body) {
        // Read once here, so the part's Content-Type is fixed when the part is added.
        final MediaType type = body.contentType();
        multipart.addPart(okhttp3.Headers.of(headers), new okhttp3.RequestBody() {
            @Override
            public okhttp3.MediaType contentType() {
                // A body without a type gives a part with no Content-Type header.
                return type == null ? null : okhttp3.MediaType.parse(type.toString());
            }

            @Override
            public long contentLength() {
                return body.contentLength();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                // The body writes into the sink's output stream, so its bytes go straight into the
                // multipart stream.
                body.writeTo(sink.outputStream());
            }
        });
        return this;
    }

    public RequestBody build() {
        return RequestBody.create(multipart.build());
    }
}
