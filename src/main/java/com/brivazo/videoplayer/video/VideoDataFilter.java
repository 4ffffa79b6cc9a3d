package com.brivazo.videoplayer.video;

import com.brivazo.videoplayer.IVideo;

/**
 * Rewrites video data before a back end is chosen for it; null means the data is not played.
 */
public interface VideoDataFilter {
    IVideo.VideoData filter(IVideo.VideoData data);
}
