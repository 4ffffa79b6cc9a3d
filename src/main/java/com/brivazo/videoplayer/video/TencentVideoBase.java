package com.brivazo.videoplayer.video;

import android.text.TextUtils;

import com.brivazo.videoplayer.IVideo;
import com.brivazo.videoplayer.VideoContext;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * Base of the Tencent LiteAV back ends: one TXLivePlayer drawing into a TXCloudVideoView. The live
 * player (TencentVideo) plays source.liveUrl through startPlay; the VOD players play videoData's
 * sub-videos, starting on play (onResume) through startPlaying. Both report to the same listener
 * and hook record; the paired names below are the same objects.
 */
public abstract class TencentVideoBase extends BaseVideo<TXCloudVideoView> {
    /**
     * LiteAV's play types: live rtmp 0, live flv 1, VOD flv 2, hls 3, mp4 4.
     */
    protected int playType = -1;
    protected int playConfig = -1;
    protected int playSetIndex = 0;

    protected TXLivePlayer player;
    protected TXLivePlayer livePlayer;
    protected VideoListener listener;
    protected VideoData source;
    protected VideoData videoData;
    protected VideoPlayerHook.HookInfo hookRecord;
    protected VideoPlayerHook.HookInfo houstonEntity;
    protected String domain = "com.mgplayer.tencent";
    protected String errorDomain = domain;

    protected boolean hardwareDecode;
    protected int videoWidth;
    protected int videoHeight;
    protected boolean sizeReported;
    protected boolean sizeReceived;

    protected float progress;
    protected long totalDuration;
    protected long currentPosition;
    protected IVideo.Event lastEvent;

    public TencentVideoBase(VideoContext context) {
        super(context);
        hookRecord = hookInfo;
        houstonEntity = hookInfo;
        player = new TXLivePlayer(this.context);
        livePlayer = player;
        view = createView();
        player.setPlayerView(view);
        setupPlayer();
    }

    protected void setupPlayer() {
        player.enableHardwareDecode(hardwareDecode);
    }

    protected void setRenderMode(int mode) {
        player.setRenderMode(mode);
    }

    /**
     * Valid VOD URLs are http(s) flv, hls (m3u8) or mp4; the play type follows the format.
     */
    protected boolean isValidUrl(String url) {
        if (TextUtils.isEmpty(url) || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return false;
        }
        if (url.contains(".flv")) {
            playType = 2;
        } else if (url.contains(".m3u8")) {
            playType = 3;
        } else if (url.contains(".mp4")) {
            playType = 4;
        } else {
            return false;
        }
        playConfig = playType;
        return true;
    }

    protected void reset() {
    }

    protected void resetState() {
    }

    protected void startPlay() {
    }

    protected void startPlaying() {
    }

    /**
     * A live stream was handed to the player: the hook hears it starts.
     */
    protected void updatePlayState() {
        hookRecord.playUrl = source != null ? source.liveUrl : null;
        reportHook(VideoPlayerHook.Status.onPrepareStart);
    }

    protected void beforeStartPlay() {
        sizeReceived = false;
    }

    protected void afterStartPlay() {
        lastEvent = IVideo.Event.onPrepareStart;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /**
     * Stops the stream; the listener hears onDestroy.
     */
    public void onDestroy() {
        player.stopPlay(true);
        if (videoListener != null) {
            videoListener.onEvent(IVideo.Event.onDestroy);
        }
    }

    @Override
    public void setVideoListener(VideoListener listener) {
        super.setVideoListener(listener);
        this.listener = listener;
    }

    @Override
    public VideoData getVideoData() {
        return source != null ? source : videoData;
    }

    @Override
    public android.view.View getView() {
        return view;
    }

    @Override
    public void play() {
        onResume();
    }

    @Override
    public void pause2() {
        onPause();
    }

    @Override
    public void seekTo2(long position) {
        seekTo(position);
    }

    @Override
    public void seekTo(long position) {
    }

    @Override
    public boolean isPlaying2() {
        return isPlaying();
    }

    @Override
    public void setPaused(boolean paused) {
        if (paused) {
            pause2();
        } else {
            play();
        }
    }

    @Override
    public boolean isPaused() {
        return !isPlaying();
    }

    @Override
    public void suspend() {
        pause2();
    }

    @Override
    public void resume() {
        play();
    }

    @Override
    public void release() {
        super.release();
        onDestroy();
    }

    @Override
    public boolean isLive() {
        return playType == 0 || playType == 1;
    }

    @Override
    public long getCurTime() {
        return currentPosition;
    }

    @Override
    public long getTotalTime() {
        return totalDuration;
    }

    @Override
    public void setHardwareDecode(boolean hardwareDecode) {
        this.hardwareDecode = hardwareDecode;
        player.enableHardwareDecode(hardwareDecode);
    }

    @Override
    protected TXCloudVideoView createView() {
        return new TXCloudVideoView(context);
    }

    /**
     * The player's own progress events (2005) report the progress.
     */
    @Override
    protected void reportProgress() {
    }
}
