/*
 * Gives just one instance, FULL_QUALITY, which reports full quality.
 */
package com.facebook.imagepipeline.image;

/**
 * Stand-in for Fresco's ImmutableQualityInfo (see
 * com.facebook.common.references.CloseableReference).
 */
public class ImmutableQualityInfo implements QualityInfo {

    public static final QualityInfo FULL_QUALITY = new ImmutableQualityInfo(true);

    private final boolean fullQuality;

    private ImmutableQualityInfo(boolean fullQuality) {
        this.fullQuality = fullQuality;
    }

    @Override
    public boolean isOfFullQuality() {
        return fullQuality;
    }
}
