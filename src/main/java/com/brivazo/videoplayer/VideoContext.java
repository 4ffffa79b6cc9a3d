/*
 * A single interface through which a component reaches the player's shared pieces. Only the
 * Android context has a setter; every other member is a getter.
 */
package com.brivazo.videoplayer;

import android.content.Context;
import android.view.ViewGroup;

import com.brivazo.videoplayer.event.PlayerController;
import com.brivazo.videoplayer.video.VideoPlayerHook;

public interface VideoContext {
    void setContext(Context ctx);

    Context getContext();

    IVideo getVideo();

    PlayerController getController();

    VideoPlayerHook.HookInfo getHookInfo();

    PlayerDelegate getCallbackDelegate();

    ViewGroup getContainer();

    IVideo.VideoData getVideoInfo();
}
