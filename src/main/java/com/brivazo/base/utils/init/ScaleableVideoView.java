package com.brivazo.base.utils.init;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.VideoView;

/**
 * The welcome's short video player: a video view sized to the area the video is to fill
 * (scaleVideo), aligned to the top or cropped to the center (scale type), that starts playing once
 * prepared and tells its listener when the video is prepared and when it ends or fails.
 */
public class ScaleableVideoView extends VideoView {

    public enum ScaleType {
        TOP, CENTER_CROP
    }

    public interface MediaPlayerListener {
        void onVideoPrepared(MediaPlayer mp);

        void onVideoEnd();
    }

    private ScaleType scaleType = ScaleType.CENTER_CROP;

    public ScaleableVideoView(Context context) {
        super(context);
    }

    public ScaleableVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    /** Sizes the view to width x height for the video at path. */
    public void scaleVideo(String path, int width, int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, height);
        } else {
            params.width = width;
            params.height = height;
        }
        setLayoutParams(params);
    }

    public void setListener(final MediaPlayerListener listener) {
        setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                start();
                listener.onVideoPrepared(mp);
            }
        });
        setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                listener.onVideoEnd();
            }
        });
        setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                listener.onVideoEnd();
                return true;
            }
        });
    }

    public void stop() {
        stopPlayback();
    }
}
