package com.brivazo.videoplayer;

/**
 * Extends the video listener interface with an initialize step and a way to attach to a
 * VideoContext.
 */
public interface VideoComponent extends IVideo.VideoListener {
    void initialize();

    void attach(VideoContext context);
}
