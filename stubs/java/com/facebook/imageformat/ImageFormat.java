package com.facebook.imageformat;

/**
 * Stand-in for the early Fresco fork's ImageFormat (see CloseableReference for why Fresco is not
 * served here): the formats the header check tells apart.
 */
public enum ImageFormat {
    WEBP_SIMPLE, WEBP_LOSSLESS, WEBP_EXTENDED, JPEG, PNG, GIF, BMP, UNKNOWN;

    public static boolean isWebpFormat(ImageFormat format) {
        return format == WEBP_SIMPLE || format == WEBP_LOSSLESS || format == WEBP_EXTENDED;
    }
}
