package com.squareup.picasso;

import android.content.ContentResolver;
import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the Picasso fork's handler of local images (see Callback): file and content uris,
 * opened through the content resolver.
 */
class FileRequestHandler extends RequestHandler {

    private final Context context;

    FileRequestHandler(Context context) {
        this.context = context;
    }

    @Override
    public boolean canHandle(Request data) {
        String scheme = data.uri.getScheme();
        return ContentResolver.SCHEME_FILE.equals(scheme) || ContentResolver.SCHEME_CONTENT.equals(scheme);
    }

    @Override
    public Result load(Request request, int networkPolicy) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(request.uri);
        if (in == null) {
            throw new IOException("Cannot open " + request.uri);
        }
        return new Result(in, Picasso.LoadedFrom.DISK);
    }
}
