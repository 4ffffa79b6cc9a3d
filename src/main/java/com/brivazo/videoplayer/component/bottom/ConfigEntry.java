package com.brivazo.videoplayer.component.bottom;

import com.brivazo.videoplayer.video.VideoPlayerHook;

/**
 * Whether a player is in full screen now (one at a time), for the hook reports.
 */
class ConfigEntry {
    private static boolean fullScreen;

    static void setFullScreen(boolean fullScreen) {
        ConfigEntry.fullScreen = fullScreen;
    }

    static void fillHookInfo(VideoPlayerHook.HookInfo hookInfo) {
        hookInfo.fullScreen = fullScreen;
    }
}
