package com.brivazo.videoplayer;

/**
 * A video view as VideoViewManager pauses, resumes and releases it.
 */
public interface IVideoView {
    void pause();

    void resume();

    void release();
}
