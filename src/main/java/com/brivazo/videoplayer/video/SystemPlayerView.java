/*
 * Wraps one MediaPlayer at a time for a SurfaceView. Setting a path releases any old player and
 * opens a new one that prepares asynchronously. The view's own onPrepared then applies a held
 * seek, calls the prepared listener and runs any start queued before preparation finished. Calls
 * that need a prepared player check the prepared flag and answer zero or queue the request
 * instead. suspendPlayer and resumePlayer free and reopen the player on the same path, carrying
 * the position across in suspendedPosition.
 */
package com.brivazo.videoplayer.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * SystemVideo's view: a surface that plays a file with android.media.MediaPlayer. The player is
 * prepared as soon as a path is set; start() before it is prepared starts it once it is, and
 * start() on a file that could not be opened reports the error. The listeners set here hear the
 * player's own callbacks.
 */
public class SystemPlayerView extends SurfaceView implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnBufferingUpdateListener {
    private static final String TAG = "SystemPlayerView";

    private MediaPlayer mediaPlayer;
    private String path;
    /**
     * Set only by onPrepared and cleared by every release, so it is true only while mediaPlayer
     * holds a prepared player.
     */
    private boolean prepared;
    private boolean startWhenPrepared;
    private boolean destroyed;
    private int bufferPercent;
    /**
     * Position in ms to seek to once prepared, with -1 meaning none; onPrepared applies only
     * values above 0, so a held 0 is not applied.
     */
    private int suspendedPosition = -1;

    /**
     * Kept here rather than on the player, because the player's prepared callback is this view and
     * onPrepared forwards to it.
     */
    private MediaPlayer.OnPreparedListener onPreparedListener;
    /**
     * These three listeners are handed to each new player in openPlayer, and the setters also pass
     * them to a player already open.
     */
    private MediaPlayer.OnCompletionListener onCompletionListener;
    private MediaPlayer.OnErrorListener onErrorListener;
    private MediaPlayer.OnInfoListener onInfoListener;

    public SystemPlayerView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public void setVideoPath(String path) {
        this.path = path;
        openPlayer();
    }

    private void openPlayer() {
        // Releasing first means a new path or a resume never leaves an older player alive; it also
        // clears prepared.
        releasePlayer();
        // A null path or a view marked destroyed leaves mediaPlayer null, which start() then
        // reports as an error.
        if (path == null || destroyed) {
            return;
        }
        MediaPlayer player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnBufferingUpdateListener(this);
        player.setOnCompletionListener(onCompletionListener);
        player.setOnErrorListener(onErrorListener);
        player.setOnInfoListener(onInfoListener);
        try {
            player.setDataSource(path);
        } catch (Exception e) {
            // When the data source is rejected, the half-built player is released and mediaPlayer
            // stays null, so a later start() reports MEDIA_ERROR_UNKNOWN.
            Log.e(TAG, "can't open " + path, e);
            player.release();
            return;
        }
        // The display is attached here only if the surface already exists; otherwise
        // surfaceCreated attaches it later.
        if (getHolder().getSurface() != null && getHolder().getSurface().isValid()) {
            player.setDisplay(getHolder());
        }
        // Assigned before prepareAsync so the other methods see the player while it prepares, with
        // prepared still false.
        mediaPlayer = player;
        player.prepareAsync();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        // A seek held from before preparation or from suspendPlayer is applied before a queued
        // start, so suspending at 42000 ms, resuming and starting plays from 42000.
        if (suspendedPosition > 0) {
            mp.seekTo(suspendedPosition);
            suspendedPosition = -1;
        }
        if (onPreparedListener != null) {
            onPreparedListener.onPrepared(mp);
        }
        if (startWhenPrepared) {
            // Cleared before starting so a queued start runs only once.
            startWhenPrepared = false;
            mp.start();
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        bufferPercent = percent;
    }

    /**
     * A file that could not be opened is reported to the error listener here.
     */
    public void start() {
        // mediaPlayer is null when no path was set, the view is destroyed, the source failed, or
        // the player was suspended or released; each case is reported with a null player.
        if (mediaPlayer == null) {
            if (onErrorListener != null) {
                onErrorListener.onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        } else if (prepared) {
            mediaPlayer.start();
        } else {
            // Queued for onPrepared; a pause() before then cancels it.
            startWhenPrepared = true;
        }
    }

    public void pause() {
        // Clears a queued start, so a pause before preparation wins over an earlier start().
        startWhenPrepared = false;
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void seekTo(int position) {
        // Before preparation the position is held for onPrepared, and a later call overwrites an
        // earlier one.
        if (prepared) {
            mediaPlayer.seekTo(position);
        } else {
            suspendedPosition = position;
        }
    }

    /**
     * Like the getters below, this answers false or 0 until the player is prepared, so callers
     * need not check for a player.
     */
    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    public int getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    /**
     * Holds the last percent from the player's buffering callback.
     */
    public int getBufferPercentage() {
        return prepared ? bufferPercent : 0;
    }

    public int getVideoWidth() {
        return prepared ? mediaPlayer.getVideoWidth() : 0;
    }

    public int getVideoHeight() {
        return prepared ? mediaPlayer.getVideoHeight() : 0;
    }

    /**
     * Frees the player but keeps the path and position; resumePlayer opens it again there.
     */
    public void suspendPlayer() {
        // The position is saved only from a prepared player; an unprepared one keeps any seek
        // already held.
        if (prepared) {
            suspendedPosition = mediaPlayer.getCurrentPosition();
        }
        releasePlayer();
    }

    public void resumePlayer() {
        // Does nothing while a player exists, so calling it twice does not restart preparation.
        if (mediaPlayer == null) {
            openPlayer();
        }
    }

    /**
     * A destroyed view opens no player any more.
     */
    public void setDestroyed(boolean destroyed) {
        this.destroyed = destroyed;
    }

    public void release() {
        releasePlayer();
    }

    private void releasePlayer() {
        // Cleared even when there is no player, so every getter falls back to 0.
        prepared = false;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
        // Also installed on the open player, so the change takes effect without reopening.
        if (mediaPlayer != null) {
            mediaPlayer.setOnCompletionListener(listener);
        }
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        onErrorListener = listener;
        if (mediaPlayer != null) {
            mediaPlayer.setOnErrorListener(listener);
        }
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
        onInfoListener = listener;
        if (mediaPlayer != null) {
            mediaPlayer.setOnInfoListener(listener);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Gives a player opened before the surface existed its display.
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Detaches the display while the surface is gone; the player itself is not released here.
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(null);
        }
    }
}
