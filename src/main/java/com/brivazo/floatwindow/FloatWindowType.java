package com.brivazo.floatwindow;

/**
 * What a float window shows: a live room or a video.
 */
public enum FloatWindowType {
    live, video
}
