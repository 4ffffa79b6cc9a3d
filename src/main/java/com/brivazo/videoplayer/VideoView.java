package com.brivazo.videoplayer;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.brivazo.videoplayer.control.BrightnessController;
import com.brivazo.videoplayer.control.VolumeManager;
import com.brivazo.videoplayer.event.PlayerController;
import com.brivazo.videoplayer.fullscreen.WithVideoViewFullScreenActivity;
import com.brivazo.videoplayer.video.VideoPlayerHook;

import java.lang.ref.WeakReference;

/**
 * The player view. Its video data is played on the back end that the callback's factory (else
 * VideoFactory.DEFAULT) picks for it, drawn under the components added to it. The components get
 * the back end's events and talk through the view's action bus; to them the view is the video,
 * forwarding to the back end. While it plays its hooks are set up: it is the view that
 * VideoViewManager (PlaybackControl) pauses and resumes.
 */
public class VideoView extends FrameLayout implements IVideo, IVideoView, VideoContext {
    /**
     * Set while the hooks are set up: what pauses and resumes this view.
     */
    protected IVideoView listener;
    protected Context hostContext;
    protected WeakReference<Context> hostContextRef;

    private final ComponentGroup components = new ComponentGroup();
    private final PlayerController controller = new PlayerController();
    private final PlayerDelegate callbackDelegate = new PlayerDelegate();
    private final VideoPlayerHook.HookInfo hookInfo = new VideoPlayerHook.HookInfo();
    private IVideo video;
    private VideoData videoData;
    private VideoListener videoListener;
    private boolean inline = true;
    private boolean muted;

    private final VideoListener backendListener = new VideoListener() {
        @Override
        public void onEvent(Event event, Object... args) {
            components.dispatchEvent(event, args);
            if (videoListener != null) {
                videoListener.onEvent(event, args);
            }
            if (event == Event.onComplete) {
                callbackDelegate.onPlayEnd();
            }
        }
    };

    public VideoView(Context context) {
        this(context, null, 0);
    }

    public VideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        hostContext = context;
    }

    public void addComponents(VideoComponent... components) {
        this.components.addComponents(components);
        this.components.attach(this);
    }

    public void setVideoCallback(PlayerMarker callback) {
        callbackDelegate.setCallback(callback);
    }

    /**
     * Replaces the back end: the old one is released, the new one's view goes under the
     * components, which then hear onInit and the action MGVideoView_videoDataChange.
     */
    @Override
    public void setVideoData(VideoData data) {
        releaseVideo();
        videoData = data;
        VideoFactory factory = callbackDelegate.getVideoFactory();
        video = (factory != null ? factory : VideoFactory.DEFAULT).createVideo(this, data);
        if (video != null) {
            video.setVideoListener(backendListener);
            View view = video.getView();
            if (view != null) {
                addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
        }
        components.dispatchEvent(Event.onInit);
        controller.dispatch("MGVideoView_videoDataChange");
    }

    @Override
    public VideoData getVideoData() {
        return videoData;
    }

    /**
     * The host's listener: it hears the back end's events after the components.
     */
    @Override
    public void setVideoListener(VideoListener listener) {
        videoListener = listener;
    }

    /**
     * Plays, unless the callback takes the start over (canHandle).
     */
    @Override
    public void start() {
        if (callbackDelegate.canHandle()) {
            return;
        }
        setupHooks();
        if (video != null) {
            video.play();
        }
    }

    @Override
    public void play() {
        start();
    }

    @Override
    public void pause() {
        pause2();
    }

    @Override
    public void pause2() {
        if (video != null) {
            video.pause2();
        }
    }

    /**
     * Plays again after pause(), then lets the hooks check the network (resumeOrPrompt).
     */
    @Override
    public void resume() {
        if (video != null) {
            video.play();
        }
        resumeOrPrompt();
    }

    @Override
    public void seekTo2(long position) {
        if (video != null) {
            video.seekTo2(position);
        }
    }

    @Override
    public void setPaused(boolean paused) {
        if (video != null) {
            video.setPaused(paused);
        }
    }

    @Override
    public boolean isPaused() {
        return video != null && video.isPaused();
    }

    @Override
    public void suspend() {
        if (video != null) {
            video.suspend();
        }
    }

    @Override
    public void release() {
        releaseHooks();
        releaseVideo();
    }

    private void releaseVideo() {
        if (video != null) {
            View view = video.getView();
            video.release();
            if (view != null) {
                removeView(view);
            }
            video = null;
        }
    }

    @Override
    public void setRetain(boolean retain) {
        if (video != null) {
            video.setRetain(retain);
        }
    }

    @Override
    public View getView() {
        return video != null ? video.getView() : null;
    }

    @Override
    public boolean isPlaying2() {
        return video != null && video.isPlaying2();
    }

    @Override
    public boolean isLive() {
        return video != null && video.isLive();
    }

    @Override
    public long getCurTime() {
        return video != null ? video.getCurTime() : 0;
    }

    @Override
    public long getTotalTime() {
        return video != null ? video.getTotalTime() : 0;
    }

    @Override
    public int getVideoWidth() {
        return video != null ? video.getVideoWidth() : 0;
    }

    @Override
    public int getVideoHeight() {
        return video != null ? video.getVideoHeight() : 0;
    }

    @Override
    public void setHardwareDecode(boolean hardwareDecode) {
        if (video != null) {
            video.setHardwareDecode(hardwareDecode);
        }
    }

    @Override
    public void setVolume(float volume) {
        VolumeManager.getInstance(getContext()).setVolume(volume);
    }

    @Override
    public float getVolume() {
        return VolumeManager.getInstance(getContext()).getVolume();
    }

    public void mute() {
        muted = true;
        setVolume(0f);
    }

    /**
     * Restores the volume from before mute(); does nothing when not muted.
     */
    public void unmute() {
        if (muted) {
            muted = false;
            setVolume(-1f);
        }
    }

    @Override
    public void setBrightness(float brightness) {
        BrightnessController.getInstance(getContext()).setBrightness(brightness);
    }

    @Override
    public float getBrightness() {
        return BrightnessController.getInstance(getContext()).getBrightness();
    }

    /**
     * Shows or hides all components (MGVideoView_enableAllComponent).
     */
    public void setControlsEnabled(boolean enabled) {
        controller.dispatch("MGVideoView_enableAllComponent", enabled);
    }

    @Override
    public boolean isInlineMode() {
        return inline;
    }

    @Override
    public void enterFullScreen() {
        inline = false;
        controller.dispatch("FullScreenComponent_switchFullScreen");
        callbackDelegate.onFullscreenChanged(true);
    }

    @Override
    public void exitFullScreen() {
        inline = true;
        callbackDelegate.onFullscreenChanged(false);
    }

    /**
     * The user went to a product: the video pauses.
     */
    @Override
    public void onGoodsClick() {
        pause(true);
    }

    protected void setupHooks() {
        if (listener == null) {
            listener = this;
            VideoViewManager.getInstance().attachView(this);
        }
    }

    public void releaseHooks() {
        if (listener != null) {
            VideoViewManager.getInstance().detachView(this);
            listener = null;
        }
    }

    /**
     * Called on each resume; sets up the hooks if they are not.
     */
    protected void resumeOrPrompt() {
        setupHooks();
    }

    /**
     * Back in full screen closes the full-screen activity that holds this view.
     */
    public void handleBack() {
        Activity activity = getParent() instanceof View ? activityOf((View) getParent()) : null;
        if (activity instanceof WithVideoViewFullScreenActivity) {
            activity.finish();
        }
    }

    /**
     * Brightness gestures change the window of the activity that shows this view.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Activity activity = getParent() instanceof View ? activityOf((View) getParent()) : null;
        if (activity != null) {
            BrightnessController.getInstance(getContext()).attachWindow(activity.getWindow());
        }
    }

    private static Activity activityOf(View view) {
        Context context = view.getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    @Override
    public void setContext(Context ctx) {
        hostContext = ctx;
    }

    @Override
    public IVideo getVideo() {
        return this;
    }

    @Override
    public PlayerController getController() {
        return controller;
    }

    @Override
    public VideoPlayerHook.HookInfo getHookInfo() {
        return hookInfo;
    }

    @Override
    public PlayerDelegate getCallbackDelegate() {
        return callbackDelegate;
    }

    @Override
    public android.view.ViewGroup getContainer() {
        return this;
    }

    @Override
    public VideoData getVideoInfo() {
        return videoData;
    }
}
