/*
 * Keeps weak references to registered video views, so that pauseOthers can pause every other live
 * one without keeping views in memory.
 */
package com.brivazo.videoplayer.control;

import com.brivazo.videoplayer.VideoView;

import java.lang.ref.WeakReference;
import java.util.HashSet;

/**
 * 记录已注册的 VideoView，用于暂停其他正在使用的播放器
 */
public class VideoViewRegistry {
    private static HashSet<WeakReference<VideoView>> videoViews = new HashSet<>();

    public static void register(VideoView videoView) {
        // A view already present, compared by identity, is not added again.
        if (videoViews != null && !isRegistered(videoView)) {
            videoViews.add(new WeakReference<>(videoView));
        }
    }

    // 集合中保存的是 WeakReference，需要比较其引用的 VideoView
    private static boolean isRegistered(VideoView videoView) {
        for (WeakReference<VideoView> v : videoViews) {
            if (v.get() == videoView) {
                return true;
            }
        }
        return false;
    }

    public static void pauseOthers(VideoView videoView) {
        if (videoViews != null && videoViews.size() > 0) {
            for (WeakReference<VideoView> v : videoViews) {
                VideoView temp = v.get();
                // Cleared references and the caller's own view are skipped; every other registered
                // view is told to pause.
                if (temp != null && videoView != temp) {
                    temp.pause();
                }
            }
        }
    }

}
