package com.brivazo.videoplayer;

import android.view.View;

import com.brivazo.videoplayer.data.SubVideoData;

import java.util.List;

/**
 * A player back end (see VideoFactory), and the player that components see (VideoView). The
 * default methods are the view's names for the back end's calls.
 */
public interface IVideo {

    /**
     * What a player reports to its VideoListener.
     */
    enum Event {
        onInit, onPrepareStart, onPrepareComplete, onFirstRender, onBufferStart, onBufferEnd, onProgress,
        onPause, onResume, onSeekStart, onSeekComplete, onPauseSeekComplete, onComplete, onError, onDestroy,
        onGetVideoSize, onGetCover, onNetworkDisconnected
    }

    interface VideoListener {
        void onEvent(Event event, Object... args);
    }

    /**
     * What to play: a local file, a live stream URL, a video id to look up, or the sub-videos
     * (with their play URLs) or a list of ids to look up.
     */
    class VideoData {
        public String localPath;
        public String liveUrl;
        public long videoId;
        public List<SubVideoData> subVideos;
        public long[] subVideoListId;
        public String coverUrl;
        public String title;

        public VideoData() {
        }

        public VideoData(List<SubVideoData> subVideos, long videoId) {
            this.subVideos = subVideos;
            this.videoId = videoId;
        }
    }

    void setVideoData(VideoData data);

    VideoData getVideoData();

    void setVideoListener(VideoListener listener);

    void setRetain(boolean retain);

    View getView();

    void play();

    void pause2();

    void seekTo2(long position);

    void setPaused(boolean paused);

    boolean isPaused();

    void suspend();

    void resume();

    void release();

    boolean isPlaying2();

    boolean isLive();

    long getCurTime();

    long getTotalTime();

    int getVideoWidth();

    int getVideoHeight();

    void setHardwareDecode(boolean hardwareDecode);

    void setVolume(float volume);

    float getVolume();

    void setBrightness(float brightness);

    float getBrightness();

    default void start() {
        play();
    }

    default void pause(boolean byUser) {
        pause2();
    }

    default boolean isPlaying() {
        return isPlaying2();
    }

    default void seekTo(long position) {
        seekTo2(position);
    }

    default boolean isInlineMode() {
        return true;
    }

    default void enterFullScreen() {
    }

    default void exitFullScreen() {
    }

    default void onGoodsClick() {
    }
}
