package com.facebook.imagepipeline.image;

/**
 * Stand-in for Fresco's QualityInfo (see com.facebook.common.references.CloseableReference).
 */
public interface QualityInfo {
    boolean isOfFullQuality();
}
