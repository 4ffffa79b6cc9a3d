package com.facebook.imageformat;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for Fresco's ImageFormatChecker (see CloseableReference): tells the format from the
 * first bytes of an image. It reads those bytes, so callers rewind the stream afterwards.
 */
public final class ImageFormatChecker {

    private ImageFormatChecker() {
    }

    /**
     * Fresco marks and resets a stream that supports it, so the header is not consumed; this stub
     * never rewinds, leaving the stream advanced by up to 16 bytes.
     */
    public static ImageFormat getImageFormat(InputStream in) throws IOException {
        byte[] h = new byte[16];
        int n = 0;
        int r;
        while (n < h.length && (r = in.read(h, n, h.length - n)) > 0) {
            n += r;
        }
        if (n >= 3 && (h[0] & 0xff) == 0xFF && (h[1] & 0xff) == 0xD8 && (h[2] & 0xff) == 0xFF) {
            return ImageFormat.JPEG;
        }
        // The full 8-byte PNG and 6-byte GIF signatures are checked in Fresco; only the first four
        // bytes are compared here.
        if (n >= 8 && (h[0] & 0xff) == 0x89 && h[1] == 'P' && h[2] == 'N' && h[3] == 'G') {
            return ImageFormat.PNG;
        }
        if (n >= 6 && h[0] == 'G' && h[1] == 'I' && h[2] == 'F' && h[3] == '8') {
            return ImageFormat.GIF;
        }
        if (n >= 2 && h[0] == 'B' && h[1] == 'M') {
            return ImageFormat.BMP;
        }
        if (n >= 16 && h[0] == 'R' && h[1] == 'I' && h[2] == 'F' && h[3] == 'F'
                && h[8] == 'W' && h[9] == 'E' && h[10] == 'B' && h[11] == 'P') {
            if (h[15] == 'L') {
                return ImageFormat.WEBP_LOSSLESS;
            }
            return h[15] == 'X' ? ImageFormat.WEBP_EXTENDED : ImageFormat.WEBP_SIMPLE;
        }
        return ImageFormat.UNKNOWN;
    }
}
