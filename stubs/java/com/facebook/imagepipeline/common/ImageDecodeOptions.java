package com.facebook.imagepipeline.common;

/**
 * Stand-in for Fresco's ImageDecodeOptions (see
 * com.facebook.common.references.CloseableReference): only the defaults are asked for.
 */
public class ImageDecodeOptions {

    private static final ImageDecodeOptions DEFAULTS = new ImageDecodeOptions();

    private ImageDecodeOptions() {
    }

    public static ImageDecodeOptions defaults() {
        return DEFAULTS;
    }
}
