package com.squareup.picasso;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the Picasso fork's Downloader (see Callback): fetches the bytes of an image uri.
 */
public interface Downloader {

    Response load(Uri uri, int networkPolicy) throws IOException;

    /** The server answered with an error status. */
    class ResponseException extends IOException {
        public final int responseCode;

        public ResponseException(String message, int responseCode) {
            super(message);
            this.responseCode = responseCode;
        }
    }

    /** The server answered with content that is not an image; the content is kept. */
    class ContentException extends IOException {
        public final String content;

        public ContentException(String message, String content) {
            super(message);
            this.content = content;
        }
    }

    class Response {
        final InputStream stream;
        final boolean cached;
        final String contentType;

        public Response(InputStream stream, boolean loadedFromCache, String contentType) {
            this.stream = stream;
            this.cached = loadedFromCache;
            this.contentType = contentType;
        }

        public InputStream getInputStream() {
            return stream;
        }

        public boolean isCached() {
            return cached;
        }

        public String getContentType() {
            return contentType;
        }
    }
}
