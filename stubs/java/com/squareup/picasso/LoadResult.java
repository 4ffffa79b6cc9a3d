package com.squareup.picasso;

import java.io.InputStream;

/**
 * Stand-in for the Picasso fork's LoadResult (see Callback): what a Picasso.UriLoader found for a
 * uri; a null stream means it has nothing.
 */
public class LoadResult {

    private final InputStream inputStream;

    public LoadResult(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    public InputStream getInputStream() {
        return inputStream;
    }
}
