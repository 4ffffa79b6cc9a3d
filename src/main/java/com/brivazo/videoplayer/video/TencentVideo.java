/*
 * Plays live streams through the inherited Tencent player, tracking its own playing and paused
 * flags. startPlay validates the URL with isValidUrl, which also picks playType, then starts the
 * player and turns any failed start into a failed hook, an error and stop(). pause2 detaches the
 * listener and stops the player, so play must call startPlay again to resume rather than simply
 * unpausing. playListener maps player event codes to Event values and reports the video size from
 * the first status that carries both dimensions.
 */
package com.brivazo.videoplayer.video;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.brivazo.videoplayer.VideoContext;
import com.tencent.rtmp.ITXLivePlayListener;

/**
 * Tencent视频播放器.
 */
public class TencentVideo extends TencentVideoBase {
    private static final String TAG = "c";

    /**
     * True only after a start returned 0; cleared by reset, stop and the end-of-play event.
     */
    private boolean playing;
    /**
     * Set by pause2 while playing; cleared by reset, which each startPlay calls.
     */
    private boolean paused;

    public TencentVideo(VideoContext context) {
        super(context);
        setRenderMode(1);
    }

    @Override
    protected void setupPlayer() {
        super.setupPlayer();
        // Hardware decode is forced off whatever the base setup chose.
        hardwareDecode = false;
        player.enableHardwareDecode(hardwareDecode);
    }

    @Override
    protected void reset() {
        playing = false;
        paused = false;
    }

    @Override
    public void setHardwareDecode(boolean hardwareDecode) {
        // The argument is ignored and hardware decode stays disabled; exceptions from the player
        // are printed and swallowed.
        this.hardwareDecode = false;
        try {
            player.enableHardwareDecode(this.hardwareDecode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 播放相关

    @Override
    protected void startPlay() {
        // Locks on source, so setVideoData must have been called first; listener is also used here
        // without a null check.
        synchronized (source) {
            // Sent before validation, so listeners see a start event even for a rejected URL.
            listener.onEvent(Event.onPrepareStart);
            String url = source.liveUrl;
            // Must run before startPlay below because it sets playType.
            if (!isValidUrl(url)) {
                Log.e(TAG, "播放地址不合法，点播目前仅支持flv,hls,mp4播放方式!");
                hookRecord.errorCode = "播放地址不合法，点播目前仅支持flv,hls,mp4播放方式!";
                hookRecord.errorDomain = domain;
                reportHook(VideoPlayerHook.Status.onFailed);

                handleError("播放地址不合法，点播目前仅支持flv,hls,mp4播放方式!");
                stop();
                return;
            }
            // Re-attached on every start because stopPlayer clears the play listener.
            player.setPlayListener(playListener);
            reset();
            int ret = player.startPlay(url, playType);
            updatePlayState();
            // Code -2 gets its own message carrying the code; any other nonzero result gets a
            // generic failure message.
            if (ret == -2) {
                String msg = "播放地址不合法，状态码" + ret + "!";
                Log.e(TAG, msg);
                hookRecord.errorCode = msg;
                hookRecord.errorDomain = domain;
                reportHook(VideoPlayerHook.Status.onFailed);

                handleError(msg);
                stop();
                return;
            }
            if (ret != 0) {
                Log.e(TAG, "播放失败");
                hookRecord.errorCode = "播放失败";
                hookRecord.errorDomain = domain;
                reportHook(VideoPlayerHook.Status.onFailed);

                handleError("播放失败");
                stop();
                return;
            }
            playing = true;
        }
    }

    @Override
    protected boolean isValidUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        if (url.startsWith("http://") || url.startsWith("https://")) {
            if (url.contains(".flv")) {
                playType = 1;
                return true;
            } else {
                Log.e(TAG, "播放地址不合法，直播目前仅支持flv播放方式!");
                return false;
            }
        } else if (url.startsWith("rtmp://")) {
            playType = 0;
            return true;
        } else {
            Log.e(TAG, "播放地址不合法，点播目前仅支持flv,rtmp播放方式!");
            return false;
        }
    }

    // 播放控制相关

    @Override
    // 设置播放源
    public void setVideoData(VideoData source) {
        // Stores into source, the field startPlay reads, and clears the flags so the next play
        // starts afresh.
        this.source = source;
        reset();
    }

    /**
     * Not playing starts from scratch; playing and paused restarts because pause2 stopped the
     * player, then resumes the view; playing and not paused only resumes the view.
     */
    @Override
    public void play() {
        if (playing) {
            if (paused) {
                startPlay();
            }
            if (view != null) {
                view.onResume();
            }
        } else {
            startPlay();
        }
    }

    @Override
    public void pause2() {
        // No-op when not playing or already paused.
        if (playing) {
            if (paused) {
                return;
            }
            paused = true;
            stopPlayer();
            if (view != null) {
                view.onPause();
            }
        }
    }

    /**
     * Seeking is not supported and does nothing.
     */
    @Override
    public void seekTo2(long position) { }

    private void stopPlayer() {
        if (player != null) {
            // Detaching first keeps events from the stopping player out of playListener.
            player.setPlayListener(null);
            player.stopPlay(true);
        }
    }

    /**
     * Only clears the flag; it does not stop the player.
     */
    public void stop() {
        playing = false;
    }

    @Override
    public boolean isPlaying2() {
        return playing;
    }

    @Override
    public int getVideoWidth() {
        return videoWidth;
    }

    @Override
    public int getVideoHeight() {
        return videoHeight;
    }

    @Override
    public void release() {
        super.release();
    }

    // 事件监听和处理相关
    private ITXLivePlayListener playListener = new ITXLivePlayListener() {

        @Override
        public void onPlayEvent(int event, Bundle param) {
            if (listener == null) {
                return;
            }
            // Event 2003 is reported as both prepare-complete and first render.
            if (event == 2003) {
                listener.onEvent(Event.onPrepareComplete);
                listener.onEvent(Event.onFirstRender);
            } else if (event == 2004) {
                listener.onEvent(Event.onBufferEnd);
                if (playType == 2) {
                    listener.onEvent(Event.onPrepareComplete);
                }
                Log.i(TAG, "begin");
            } else if (event == 2005) {
                // 该事件不做处理
            } else if (event == 2006) {
                // End of play clears both flags, so the next play goes through startPlay.
                stop();
                Log.i(TAG, "playend ");
                playing = false;
                paused = false;
                listener.onEvent(Event.onComplete);
                reportHook(VideoPlayerHook.Status.onComplete);
            } else if (event == 2007) {
                Log.i(TAG, "loading ");
                listener.onEvent(Event.onBufferStart);
                if (playType == 2) {
                    listener.onEvent(Event.onPrepareStart);
                }
            } else if (event == -2301) {
                Log.i(TAG, "disconnect ");
                listener.onEvent(Event.onNetworkDisconnected);
            }
            // Every event that gets past the listener check, handled or not, is logged to the
            // player with its description.
            String msg = param.getString("EVT_DESCRIPTION");
            if (player != null) {
                player.onLogRecord("[event:" + event + "]" + msg + "\n");
            }
        }

        @Override
        public void onNetStatus(Bundle status) {
            if (status == null) {
                return;
            }
            // Only the first status with nonzero width and height is used; e.g. 1280x0 is skipped,
            // a later 1280x720 is stored and sent once, and sizeReported then blocks further
            // reports.
            if (sizeReported) {
                return;
            }
            int videoWidth = status.getInt("VIDEO_WIDTH");
            int videoHeight = status.getInt("VIDEO_HEIGHT");

            if (videoWidth == 0 || videoHeight == 0) {
                return;
            }
            TencentVideo.this.videoWidth = videoWidth;
            TencentVideo.this.videoHeight = videoHeight;
            if (listener != null) {
                listener.onEvent(Event.onGetVideoSize, videoWidth, videoHeight);
            }
            sizeReported = true;
        }
    };

}
