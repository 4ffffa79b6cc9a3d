/*
 * Shows a full-screen button that opens a full-screen activity for the current VideoView and
 * tracks that session through SessionStore. A click stores the view in VideoViewHolder, starts the
 * activity, registers this component as SessionStore's result callback, hides the button and
 * reports the switch. onCancel reverses this when full screen ends, and onResult either restarts
 * playback or clears the store. With exitOnEnd set, the end of playback calls SessionStore's ready
 * callback.
 */
package com.brivazo.videoplayer.component.bottom;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brivazo.videoplayer.IVideo;
import com.brivazo.videoplayer.PlayerFeatures;
import com.brivazo.videoplayer.ResourceIds;
import com.brivazo.videoplayer.VideoContext;
import com.brivazo.videoplayer.VideoView;
import com.brivazo.videoplayer.component.base.BaseComponent2;
import com.brivazo.videoplayer.control.Logger2;
import com.brivazo.videoplayer.control.SessionStore;
import com.brivazo.videoplayer.fullscreen.FullScreenDialog;
import com.brivazo.videoplayer.fullscreen.VideoViewHolder;
import com.brivazo.videoplayer.fullscreen.WithVideoViewFullScreenActivity;
import com.brivazo.videoplayer.video.VideoPlayerHook;

/**
 * 全屏切换按钮，可设置播放完成后退出
 */

@PlayerFeatures(
        tags = {"CloseSubView_close"}
)
public class ExitOnEndComponent extends BaseComponent2 implements SessionStore.ResultCallback {
    // Fixed at construction; when true, the button is hidden and gets no click listener, so it can
    // never open full screen.
    private boolean hidden = false;
    // Off by default and changed only through setExitOnEnd; it gates the ready callback on
    // completion.
    private boolean exitOnEnd;

    private FullScreenDialog dialog;
    private ImageView screenButton;

    public ExitOnEndComponent() {
        this(false);
    }

    public ExitOnEndComponent(boolean hidden) {
        this.hidden = hidden;
        this.exitOnEnd = false;
    }

    @Override
    public void attach(VideoContext context) {
        super.attach(context);
        // The layout is inflated in attach and the button is bound right after, so
        // initScreenButton can rely on screenButton being set.
        inflateView(ResourceIds.Layout2.subview_bottom_fullscreen);
        bindScreenButton();
        initScreenButton();
    }

    private void initScreenButton() {
        if (hidden) {
            hideView();
        } else {
            showView();

            screenButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (playerContext == null) {
                        return;
                    }
                    // 进入全屏
                    ViewGroup container = playerContext.getContainer();
                    // The click does nothing unless the container is a VideoView and video info is
                    // present.
                    if (!(container instanceof VideoView) || playerContext.getVideoInfo() == null) {
                        return;
                    }
                    VideoView videoView = (VideoView)container;
                    enterFullScreen(videoView);
                }
            });
        }
    }

    // 进入全屏
    private void enterFullScreen(VideoView videoView) {
        // After the activity starts, this component registers as SessionStore's result callback so
        // the outcome comes back through onResult and onCancel.
        VideoViewHolder.set(videoView);
        WithVideoViewFullScreenActivity.start(context, video.getVideoData());
        // 监听SessionStore
        SessionStore.getInstance().setResultCallback(ExitOnEndComponent.this);
        // 成功进入全屏后，当前按钮消失
        hideView();
        ConfigEntry.setFullScreen(true);
        // Only inline players are also switched into their own full-screen mode; otherwise only
        // the activity is started.
        if (video.isInlineMode()) {
            video.enterFullScreen();
        }
        // HOOK
        reportHookStatus(VideoPlayerHook.Status.onEnterFullScreen);
    }


    public void setExitOnEnd(boolean exitOnEnd) {
        this.exitOnEnd = exitOnEnd;
    }

    @Override
    protected void handleEvent(IVideo.Event event, Object... args) {
        switch (event) {
            case onComplete: {
                SessionStore.ReadyCallback listener = SessionStore.getInstance().getReadyCallback();
                // Both conditions are needed: with exitOnEnd false or no ready callback,
                // completion does nothing here.
                if (listener != null && exitOnEnd) {
                    listener.onReady();
                }
                break;
            }

            default:
                break;
        }
    }

    @Override
    protected void onAction(String name, Object... params) {
        switch (name) {
            case "CloseSubView_close":
                if (dialog != null) {
                    dialog.dismiss();
                }
                break;
            default:
                break;
        }
    }

    private void bindScreenButton() {
        screenButton = (ImageView) view.findViewById(ResourceIds.Id.player_screen);
    }

    @Override
    public void onResult(boolean success) {
        // Activity正在关闭时忽略
        if (context instanceof Activity && ((Activity)context).isFinishing()) {
            return;
        }

        // A successful result restarts playback in this player; a failed one clears SessionStore.
        if (success) {
            // 重新开始播放
            video.start();
        } else {
            SessionStore.getInstance().clear();
        }
    }

    @Override
    public void onCancel() {
        // 退出全屏后，按钮显示
        showView();
        // The button comes back and FullScreenComponent_switchNormalScreen is dispatched, which
        // ComponentGroup, for example, uses to hide its bar in inline mode.
        dispatchAction("FullScreenComponent_switchNormalScreen");
        ConfigEntry.setFullScreen(false);
        if (video.isInlineMode()) {
            video.exitFullScreen();
        }
        // HOOK
        reportHookStatus(VideoPlayerHook.Status.onExitFullScreen);
    }

    // A report is sent only when playerContext and its hook info exist. A copy is filled and
    // reported, so these calls leave the instance held by playerContext as it was. A null copy is
    // logged and the report is dropped.
    private void reportHookStatus(VideoPlayerHook.Status status) {
        // 埋点上报
        if (playerContext != null) {
            VideoPlayerHook.HookInfo hookInfo = playerContext.getHookInfo();
            if (hookInfo != null) {
                // copy一份数据
                hookInfo = hookInfo.copy();
                if (hookInfo == null) {
                    Logger2.error("HookInfo copy failure");
                    return;
                }
                ConfigEntry.fillHookInfo(hookInfo);
                VideoPlayerHook.report(status, hookInfo);
            }
        }
    }
}
