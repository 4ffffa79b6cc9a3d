/*
 * A process-wide singleton over the music audio stream that converts between a 0..1 volume
 * fraction and the stream's integer steps. It keeps only the application context. It creates the
 * AudioManager, and reads the maximum step count, lazily on first use.
 */
package com.brivazo.videoplayer.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

public class VolumeManager {
    @SuppressLint("StaticFieldLeak")
    private static VolumeManager instance = null;
    private final Context appContext;

    protected AudioManager audioManager;

    protected int maxVolume = 0;
    protected int savedVolume = 0;

    private VolumeManager(Context context) {
        appContext = context.getApplicationContext();
    }

    public static VolumeManager getInstance(Context context) {
        if (instance == null) {
            synchronized (VolumeManager.class) {
                if (instance == null) {
                    instance = new VolumeManager(context);
                }
            }
        }
        return instance;
    }

    public void setVolume(float volume) {
        if (audioManager == null) {
            audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        }
        if (maxVolume == 0) {
            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        }

        // Setting 0 first remembers the current non-zero step in savedVolume, so a later call with
        // a negative value can restore it.
        if (volume == 0f) {
            int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (current > 0) {
                savedVolume = current;
            }
        }

        // A negative input restores savedVolume; otherwise the fraction is truncated, so 0.5 of a
        // 15-step maximum gives 7.
        int realVolume = volume < 0f ? savedVolume : (int) (maxVolume * volume);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, realVolume, 0);
        Log.d("VolumeManager", "setVolume: volume:" + volume + ",real:" + maxVolume * volume);
    }

    public float getVolume() {
        if (audioManager == null) {
            audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        }
        int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // The result is the current step over the maximum, so 7 of 15 gives about 0.467.
        float ret = 1f * current / max;
        Log.d("VolumeManager", "getVolume: current:" + current + ",max:" + max + ",ret:" + ret);
        return ret;
    }
}
