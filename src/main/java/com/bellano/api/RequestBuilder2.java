/*
 * Collects method, URL, headers and one kind of body, then produces an HttpRequest.Builder. build
 * takes the body from setBody first, then from the form or multipart builder chosen in the
 * constructor, then an empty body when hasBody is set. A given content type is attached by
 * wrapping the body in ContentTypeBody, or as a header when there is no body.
 */
package com.bellano.api;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import com.ixronex.net.FormBodyBuilder;
import com.ixronex.net.HttpRequest;
import com.ixronex.net.MediaType;
import com.ixronex.net.MultipartBodyBuilder;
import com.ixronex.net.RequestBody;

final class RequestBuilder2 {
    private final String method;
    private final String url;
    private final HttpRequest.Builder requestBuilder;
    private MediaType contentType;
    private final boolean hasBody;
    private FormBodyBuilder formBody;
    private MultipartBodyBuilder multipartBody;
    private RequestBody overrideBody;

    RequestBuilder2(String method, String url, Map<String, String> headers, MediaType contentType, boolean hasBody, boolean isForm, boolean isMultipart) {
        this.method = method;
        this.url = url;
        this.requestBuilder = new HttpRequest.Builder();
        this.contentType = contentType;
        this.hasBody = hasBody;
        if(headers != null) {
            this.requestBuilder.setHeaders(headers);
        }

        // Form wins when both flags are set. Only the add method for the chosen kind may be
        // called, because the other builder stays null and would throw NullPointerException.
        if(isForm) {
            this.formBody = new FormBodyBuilder();
        } else if(isMultipart) {
            this.multipartBody = new MultipartBodyBuilder();
            // Multipart bodies are sent with the FORM type.
            this.multipartBody.setType(MultipartBodyBuilder.FORM);
        }

    }

    void addFormField(String name, String value) {
        this.formBody.add(name, value);
    }

    void addMultipartField(String name, String value) {
        this.multipartBody.add(name, value);
    }

    void addMultipartFiles(Map<String, String> files, RequestBody body) {
        this.multipartBody.addFiles(files, body);
    }

    void setBody(RequestBody body) {
        this.overrideBody = body;
    }

    HttpRequest.Builder build() {
        RequestBody body = this.overrideBody;
        if(body == null) {
            if(this.formBody != null) {
                body = this.formBody.build();
            } else if(this.multipartBody != null) {
                body = this.multipartBody.build();
            } else if(this.hasBody) {
                // An empty body with no media type, for requests that need a body but were given
                // none.
                body = RequestBody.create((MediaType)null, new byte[0]);
            }
        }

        if(this.contentType != null) {
            if(body != null) {
                body = new RequestBuilder2.ContentTypeBody(body, this.contentType);
            } else {
                // With no body to carry the type, it is sent as a plain header instead.
                this.requestBuilder.addHeader("Content-Type", this.contentType.toString());
            }
        }

        return this.requestBuilder.setUrl(this.url).method(this.method, body);
    }

    /**
     * Passes length and writing through to the wrapped body and only replaces the reported content
     * type.
     */
    private static class ContentTypeBody extends RequestBody {
        private final RequestBody body;
        private final MediaType contentType;

        ContentTypeBody(RequestBody body, MediaType contentType) {
            this.body = body;
            this.contentType = contentType;
        }

        @Override
        public MediaType contentType() {
            return this.contentType;
        }

        @Override
        public long contentLength() {
            return this.body.contentLength();
        }

        @Override
        public void writeTo(OutputStream stream) throws IOException {
            this.body.writeTo(stream);
        }
    }
}
