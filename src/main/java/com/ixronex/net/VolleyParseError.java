package com.ixronex.net;

import com.android.volley.ParseError;

/**
 * A body that could not be turned into the requested type; data holds the text when known.
 */
public class VolleyParseError extends ParseError {

    public final String data;

    public VolleyParseError(Throwable cause) {
        this(cause, null);
    }

    public VolleyParseError(Throwable cause, String data) {
        super(cause);
        this.data = data;
    }
}
