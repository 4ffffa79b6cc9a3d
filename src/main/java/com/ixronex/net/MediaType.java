package com.ixronex.net;

import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A Content-Type value such as "text/plain; charset=utf-8", kept as written.
 */
public final class MediaType {

    private static final Pattern TYPE_SUBTYPE = Pattern.compile("\\s*([^\\s/;\"]+)/([^\\s/;\"]+)\\s*");
    private static final Pattern CHARSET = Pattern.compile(";\\s*charset\\s*=\\s*\"?([^\\s;\"]+)\"?", Pattern.CASE_INSENSITIVE);

    private final String mediaType;
    private final String charset;

    private MediaType(String mediaType, String charset) {
        this.mediaType = mediaType;
        this.charset = charset;
    }

    /**
     * Returns the media type of {@code string}, or null if it is not one.
     */
    public static MediaType parse(String string) {
        if (string == null) return null;
        Matcher typeSubtype = TYPE_SUBTYPE.matcher(string);
        if (!typeSubtype.lookingAt()) return null;
        Matcher charset = CHARSET.matcher(string);
        return new MediaType(string, charset.find(typeSubtype.end()) ? charset.group(1) : null);
    }

    /**
     * Returns the charset named by this type, or null if it names none or one this runtime lacks.
     */
    public Charset charset() {
        try {
            return charset != null ? Charset.forName(charset) : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return mediaType;
    }
}
