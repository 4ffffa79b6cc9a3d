/*
 * Plays a local file through SystemPlayerView and MediaPlayer callbacks. createPlayer, called
 * lazily from getView, sets the path and registers this object as completion, error, prepared and
 * info listener; those callbacks become listener events and hook reports, and onPrepared starts
 * the progress loop. play needs the view to exist, seeks once to any restored position, and uses
 * resumePending to tell a resume after pause2 from a first start. release tears the view down and
 * reports a destroy hook unless the player is retained.
 */
package com.brivazo.videoplayer.video;

import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;

import com.brivazo.videoplayer.IVideo;
import com.brivazo.videoplayer.VideoContext;

/**
 * 平台播放器
 */
public class SystemVideo extends BaseVideo<SystemPlayerView> implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, IVideo {

    /**
     * Set only through setPaused; play clears it, while pause2 alone leaves it unchanged.
     */
    protected boolean paused;
    /**
     * Set by pause2 so the next play sends onResume instead of onPrepareStart and skips the start
     * hook.
     */
    private boolean resumePending = false;

    public SystemVideo(VideoContext context) {
        super(context);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        reportHook(VideoPlayerHook.Status.onComplete);
        if (videoListener != null) {
            videoListener.onEvent(Event.onComplete);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int error, int e) {
        // The MediaPlayer error code is kept as text, paired with a fixed domain string.
        hookInfo.errorCode = String.valueOf(error);
        hookInfo.errorDomain = "com.mgplayer.local";
        reportHook(VideoPlayerHook.Status.onFailed);
        handleError("播放器出错了");

        // Returning true tells MediaPlayer the error was handled, so it does not also call
        // onCompletion.
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Milliseconds to whole seconds by integer division, e.g. 125400 becomes 125.
        hookInfo.duration = getTotalTime() / 1000;
        if (videoListener != null) {
            videoListener.onEvent(Event.onPrepareComplete);
        }
        startProgress();
    }

    @Override
    public void play() {
        // Does nothing before getView has built the view, or while it is already playing.
        if (view == null || view.isPlaying()) {
            return;
        }
        if (videoSource == null || TextUtils.isEmpty(videoSource.localPath)) {
            handleError("未设置播放源");
            return;
        }

        // Starts the progress loop before the player itself is started.
        super.play();

        try {
            // One-shot restore of a retained position; zeroing it stops later plays from jumping
            // back there. A failed seek is printed and playback starts anyway.
            if (lastPosition > 0) {
                view.seekTo((int) lastPosition);
                lastPosition = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        view.start();
        if (!resumePending) {
            reportHook(VideoPlayerHook.Status.onPrepareStart);
        }

        if (videoListener != null) {
            videoListener.onEvent(resumePending ? Event.onResume : Event.onPrepareStart);
        }
        resumePending = false;
        paused = false;
    }

    @Override
    public void pause2() {
        super.pause2();
        if (view == null) {
            return;
        }
        view.pause();
        resumePending = true;
        if (videoListener != null) {
            videoListener.onEvent(Event.onPause);
        }
    }

    @Override
    public void setHardwareDecode(boolean hardwareDecode) {
    }

    @Override
    public void setPaused(boolean paused) {
        // Pauses even when called with false; the flag just records the argument.
        pause2();
        this.paused = paused;
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    @Override
    public void seekTo2(long position) {
        super.seekTo2(position);
        if (view == null) {
            return;
        }
        view.seekTo((int) position);
        // Starting after the seek means a seek while paused also resumes playback.
        view.start();
    }

    @Override
    public void suspend() {
        if (view != null) {
            view.suspendPlayer();
        }
    }

    @Override
    public void resume() {
        if (view != null) {
            view.resumePlayer();
        }
    }

    @Override
    public void release() {
        // Runs first so a retained position is saved while the view can still report it.
        super.release();
        if (view != null) {
            view.setDestroyed(true);
            // A retained player skips the destroy hook, since its session carries on in the next
            // instance.
            if (!retain) {
                hookInfo.duration = getTotalTime() / 1000;
                reportHook(VideoPlayerHook.Status.onDestroy);
            }
            view.release();

            // Dropping the view lets getView build a fresh player later; onDestroy is only sent
            // when a view existed.
            view = null;
            if (videoListener != null) {
                videoListener.onEvent(Event.onDestroy);
            }
        }
        // Reset so a later release does not save state again unless setRetain(true) is called
        // anew.
        retain = false;
    }

    @Override
    public boolean isPlaying2() {
        return view != null && view.isPlaying();
    }

    @Override
    public long getCurTime() {
        return view == null ? 0 : view.getCurrentPosition();
    }

    @Override
    public long getTotalTime() {
        return view == null ? 0 : view.getDuration();
    }

    @Override
    public int getVideoWidth() {
        return view != null ? view.getVideoWidth() : 0;
    }

    @Override
    public int getVideoHeight() {
        return view != null ? view.getVideoHeight() : 0;
    }

    @Override
    protected SystemPlayerView createView() {
        return createPlayer();
    }

    /**
     * getView only calls this when videoSource is non-null, so the path read is guarded there.
     */
    protected SystemPlayerView createPlayer() {
        final SystemPlayerView player = new SystemPlayerView(context);
        player.setVideoPath(videoSource.localPath);

        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setOnPreparedListener(this);
        player.setOnInfoListener(this);

        return player;
    }

    @Override
    protected void reportProgress() {
        if (videoListener != null) {
            // Arguments are current position, duration and buffer percentage, each 0 when there is
            // no view.
            videoListener.onEvent(Event.onProgress, getCurTime(), getTotalTime(), getBufferPercent());
        }
    }

    private long getBufferPercent() {
        // get net streaming buffer progress
        return view == null ? 0 : view.getBufferPercentage();
    }

    /**
     * Only buffering start, buffering end and first-frame rendering are forwarded; returns true
     * without a listener and false otherwise.
     */
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (videoListener == null) {
            return true;
        }

        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                videoListener.onEvent(Event.onBufferStart);
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                videoListener.onEvent(Event.onBufferEnd);
                break;
            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                videoListener.onEvent(Event.onFirstRender);
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean isLive() {
        return false;
    }
}
