/*
 * Implements five player callback interfaces with empty bodies. Hook, fullscreen and play-end
 * events are ignored, canHandle reports false, and getVideoFactory returns null.
 */
package com.brivazo.videoplayer;

import com.brivazo.videoplayer.video.VideoPlayerHook;

public class NoOpVideoListener implements PlayerCallbacks.HookListener, PlayerCallbacks.FullscreenListener,
        PlayerCallbacks.PlayEndListener, PlayerCallbacks.HandleChecker, PlayerCallbacks.FactoryProvider {

    @Override
    public void onHook(VideoPlayerHook.HookInfo hookInfo) {

    }

    @Override
    public boolean canHandle() {
        return false;
    }

    @Override
    public void onFullscreenChanged(boolean fullscreen) {

    }

    @Override
    public void onPlayEnd() {

    }

    @Override
    public VideoFactory getVideoFactory() {
        return null;
    }
}
