package com.brivazo.videoplayer;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * PlayerFeatures, like a tag, to identify the features of a video player.
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface PlayerFeatures {
    /**
     * Retained at runtime and inherited by subclasses, so the tags can be read by reflection from
     * a subclass too.
     */
    public String[] tags();
}
