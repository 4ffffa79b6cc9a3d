/*
 * Plays the URL through one android.media.MediaPlayer at a time instead of the LiteAV engine:
 * startPlay first releases the last player through stopPlay, and the progress tick posted on the
 * main looper runs until a stop, the end or an error.
 */
package com.tencent.rtmp;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;

import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * Stand-in for Tencent LiteAV's player (the SDK is not served): it hands the stream to
 * android.media.MediaPlayer and tells its listener what a LiteAV player tells: the play begins
 * (2004) and the first frame (2003) once prepared, with the video size in onNetStatus; progress
 * (2005, in seconds) every second while playing; loading (2007) while buffering; the end (2006);
 * a lost connection (-2301) on an error. Each event carries EVT_DESCRIPTION.
 */
public class TXLivePlayer {
    private static final String TAG = "TXLivePlayer";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    private boolean prepared;
    private ITXLivePlayListener listener;
    private TXCloudVideoView view;

    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                Bundle param = new Bundle();
                param.putInt("EVT_PLAY_PROGRESS", mediaPlayer.getCurrentPosition() / 1000);
                param.putInt("EVT_PLAY_DURATION", mediaPlayer.getDuration() / 1000);
                sendEvent(2005, "progress", param);
            }
            handler.postDelayed(this, 1000);
        }
    };

    public TXLivePlayer(Context context) {
    }

    public void setPlayerView(TXCloudVideoView view) {
        this.view = view;
        view.getSurfaceView().getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                if (mediaPlayer != null) {
                    mediaPlayer.setDisplay(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (mediaPlayer != null) {
                    mediaPlayer.setDisplay(null);
                }
            }
        });
    }

    public void setPlayListener(ITXLivePlayListener listener) {
        this.listener = listener;
    }

    /**
     * MediaPlayer picks its decoder itself.
     */
    public boolean enableHardwareDecode(boolean enable) {
        // Always true, and the flag is ignored, whereas LiteAV answers whether hardware decoding
        // could be turned on on this device.
        return true;
    }

    /**
     * The surface scales the picture; the mode is not used here.
     */
    public void setRenderMode(int mode) {
    }

    /**
     * 0 when the stream is being opened, -1 for no URL, -2 for a URL MediaPlayer can't take.
     */
    public int startPlay(String url, int playType) {
        if (TextUtils.isEmpty(url)) {
            return -1;
        }
        stopPlay(true);
        // playType is not read here, because MediaPlayer works out the format itself; LiteAV takes
        // the protocol from playType.
        final MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(url);
        } catch (Exception e) {
            player.release();
            return -2;
        }
        mediaPlayer = player;
        SurfaceHolder holder = view != null ? view.getSurfaceView().getHolder() : null;
        if (holder != null && holder.getSurface() != null && holder.getSurface().isValid()) {
            player.setDisplay(holder);
        }
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                mp.start();
                sendEvent(2004, "play begin", new Bundle());
                sendEvent(2003, "first frame", new Bundle());
                Bundle status = new Bundle();
                status.putInt("VIDEO_WIDTH", mp.getVideoWidth());
                status.putInt("VIDEO_HEIGHT", mp.getVideoHeight());
                if (listener != null) {
                    // onNetStatus is sent only here, once, with just the video size; LiteAV sends
                    // net status again and again during play, with more keys.
                    listener.onNetStatus(status);
                }
                handler.post(progressTick);
            }
        });
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    sendEvent(2007, "loading", new Bundle());
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    sendEvent(2004, "play begin", new Bundle());
                }
                return false;
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                handler.removeCallbacks(progressTick);
                sendEvent(2006, "play end", new Bundle());
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                handler.removeCallbacks(progressTick);
                sendEvent(-2301, "network disconnected: " + what, new Bundle());
                return true;
            }
        });
        player.prepareAsync();
        return 0;
    }

    /**
     * clearLastFrame is ignored: release always drops the picture, while LiteAV leaves the last
     * frame on the view when it is false.
     */
    public int stopPlay(boolean clearLastFrame) {
        handler.removeCallbacks(progressTick);
        prepared = false;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        return 0;
    }

    public void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void resume() {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.start();
        }
    }

    /**
     * Seeks to the given second; the play begins again (2004) when the seek is done.
     */
    public int seek(int seconds) {
        if (mediaPlayer == null || !prepared) {
            return -1;
        }
        mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                sendEvent(2004, "play begin", new Bundle());
            }
        });
        mediaPlayer.seekTo(seconds * 1000);
        return 0;
    }

    public void onLogRecord(String log) {
        Log.d(TAG, log);
    }

    private void sendEvent(int event, String description, Bundle param) {
        param.putString("EVT_DESCRIPTION", description);
        if (listener != null) {
            listener.onPlayEvent(event, param);
        }
    }
}
