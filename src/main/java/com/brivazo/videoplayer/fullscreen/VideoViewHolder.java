package com.brivazo.videoplayer.fullscreen;

import com.brivazo.videoplayer.VideoView;

import java.lang.ref.WeakReference;

/**
 * Hands the video view that goes full screen to WithVideoViewFullScreenActivity, weakly.
 */
public class VideoViewHolder {
    private static WeakReference<VideoView> viewRef;

    public static void set(VideoView videoView) {
        viewRef = new WeakReference<>(videoView);
    }

    public static VideoView get() {
        return viewRef == null ? null : viewRef.get();
    }
}
