/*
 * Abstract player base that keeps the data source, a lazily built view, the event listener and a
 * hook record, and runs a progress loop for subclasses. The constructor reads a saved position and
 * session id from the shared SessionStore, which release writes when retain is set, so a retained
 * player's successor resumes at the same place under the same session id. startProgress runs
 * progressTask, which calls reportProgress and re-posts itself on the view every 333 ms until
 * stopProgress clears the flag and removes pending posts. Volume and brightness go to shared
 * per-context singletons.
 */
package com.brivazo.videoplayer.video;

import android.content.Context;
import android.view.View;

import com.brivazo.videoplayer.IVideo;
import com.brivazo.videoplayer.PlayerDelegate;
import com.brivazo.videoplayer.VideoContext;
import com.brivazo.videoplayer.control.BrightnessController;
import com.brivazo.videoplayer.control.Logger2;
import com.brivazo.videoplayer.control.SessionStore;
import com.brivazo.videoplayer.control.VolumeManager;

import java.util.UUID;

/**
 * 统一的播放器接口.
 */
public abstract class BaseVideo<T extends View> implements IVideo {

    protected final Context context;
    protected VideoData videoSource;
    protected T view;
    protected VideoListener videoListener;
    /**
     * When true, release saves the current position and hook info into SessionStore for the next
     * instance's constructor.
     */
    protected boolean retain = false;// 是否需要保留

    protected final VideoPlayerHook.HookInfo hookInfo;
    protected final PlayerDelegate hookRecorder;

    /**
     * Zero unless a retained release saved a Long position; SystemVideo.play seeks here once and
     * then zeroes it.
     */
    protected long lastPosition;// 恢复时的播放位置

    public BaseVideo(VideoContext context) {
        this.context = context.getContext();

        this.hookInfo = context.getHookInfo();
        this.hookRecorder = context.getCallbackDelegate();

        // 是否复用唯一标示
        SessionStore session = SessionStore.getInstance();
        Object object = session.get("BaseVideo_lastPosition");
        this.lastPosition = object != null && object instanceof Long ? (Long) object : 0;

        object = session.get("BaseVideo_hookInfo");
        // Reuses the saved session id so reports from the old and new instance share one id;
        // otherwise a fresh random UUID starts a new session.
        if (object != null && object instanceof VideoPlayerHook.HookInfo) {
            VideoPlayerHook.HookInfo sourceHookInfo = (VideoPlayerHook.HookInfo) object;
            this.hookInfo.sessionId = sourceHookInfo.sessionId;
        } else {
            this.hookInfo.sessionId = UUID.randomUUID().toString();
        }
        // Clearing after reading keeps the saved values from being read again by a later
        // constructor.
        session.clear();
    }

    @Override
    public void setRetain(boolean retain) {
        this.retain = retain;
    }

    @Override
    public void setVideoListener(VideoListener listener) {
        this.videoListener = listener;
    }

    @Override
    public void setVideoData(VideoData source) {
        this.videoSource = source;
    }

    @Override
    public VideoData getVideoData() {
        return videoSource;
    }

    /**
     * Returns null until a source is set; the view is then built once and cached, and a subclass
     * that nulls it on release gets a new one on the next call.
     */
    @Override
    public View getView() {
        if (videoSource == null) {
            return null;
        }
        if (view == null) {
            view = createView();
        }
        return view;
    }

    @Override
    public void play() {
        startProgress();
    }

    @Override
    public void pause2() {
        stopProgress();
    }

    /**
     * Only restarts the progress loop; the actual seek is left to subclasses.
     */
    @Override
    public void seekTo2(long position) {
        startProgress();
    }

    @Override
    public void setVolume(float vol) {
        VolumeManager.getInstance(context).setVolume(vol);
    }

    @Override
    public float getVolume() {
        return VolumeManager.getInstance(context).getVolume();
    }

    @Override
    public void setBrightness(float brightness) {
        BrightnessController.getInstance(context).setBrightness(brightness);
    }

    @Override
    public float getBrightness() {
        return BrightnessController.getInstance(context).getBrightness();
    }

    /**
     * Saving runs before stopProgress and, in SystemVideo, before the view is torn down, because
     * getCurTime reads the live view.
     */
    @Override
    public void release() {
        if (retain) {
            SessionStore.getInstance().put("BaseVideo_lastPosition", getCurTime());
            SessionStore.getInstance().put("BaseVideo_hookInfo", hookInfo);
        }
        stopProgress();
    }

    /**
     * Releases first, so the listener gets the error after the player is already released.
     */
    protected void handleError(String msg) {
        release();
        if (videoListener != null) {
            videoListener.onEvent(Event.onError, msg);
        }
    }

    // ---播放进度相关

    protected abstract T createView();

    protected abstract void reportProgress();

    /**
     * Guards against starting a second chain of posted runs.
     */
    private boolean progressing = false;

    private int tickCount = 0;
    private int seekFlag = 0;

    /**
     * The first call runs the task at once, giving an immediate report; calls while already
     * progressing do nothing.
     */
    protected void startProgress() {
        if (!progressing) {
            progressing = true;
            progressTask.run();
        }
    }

    /**
     * The delegate and the static report both get the object returned by copy(); a null copy is
     * logged and neither is called.
     */
    protected void reportHook(VideoPlayerHook.Status status) {
        VideoPlayerHook.HookInfo copyHookInfo = hookInfo.copy();
        if (copyHookInfo == null) {
            Logger2.error("HookInfo copy failure");
            return;
        }
        hookRecorder.onHook(copyHookInfo);
        VideoPlayerHook.report(status, copyHookInfo);
    }

    /**
     * Clears the flag and removes a run already posted on the view.
     */
    protected void stopProgress() {
        progressing = false;
        if (view != null) {
            view.removeCallbacks(progressTask);
        }
    }

    /**
     * With no view the task reports once and posts nothing, so the loop ends; otherwise it reports
     * about three times a second.
     */
    private final Runnable progressTask = new Runnable() {

        @Override
        public void run() {
            if (progressing) {
                reportProgress();
                if (view != null) {
                    view.postDelayed(this, 333);
                }
            }
        }
    };
}
