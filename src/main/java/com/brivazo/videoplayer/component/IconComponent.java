/*
 * Shows a play/pause icon while the video is not playing, and a tap toggles playback. The hideView
 * and showView overrides keep iconVisible up to date with whether the icon is wanted. The view is
 * actually made visible only when the inherited visible flag is set and the video is not playing.
 * Playback events and the tagged actions call those overrides, and the enable-all action reapplies
 * iconVisible to restore the last wanted state.
 */
package com.brivazo.videoplayer.component;

import android.view.View;
import android.widget.ImageView;

import com.brivazo.videoplayer.IVideo.Event;
import com.brivazo.videoplayer.PlayerFeatures;
import com.brivazo.videoplayer.ResourceIds.Id;
import com.brivazo.videoplayer.ResourceIds.Layout2;
import com.brivazo.videoplayer.VideoContext;
import com.brivazo.videoplayer.component.base.BaseComponent2;

/**
 * 点击播放时出现的Icon
 */
@PlayerFeatures(tags = {"SeekBarSubView_track_stop",
        "MGVideoView_videoDataChange",
        "MGVideoView_enableAllComponent",
        "IconComponent_hideIcon","IconComponent_showIcon"})
public class IconComponent extends BaseComponent2 {
    private ImageView iconView;
    private boolean iconVisible = false;

    @Override
    public void attach(VideoContext playerContext) {
        super.attach(playerContext);
        inflateView(Layout2.subview_icon);
        initViews();
        bindIconClick();
    }



    private void bindIconClick() {
        iconView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (video.isPlaying()) {
                    video.pause(true);
                } else {
                    video.play();
                }
            }
        });
    }

    @Override
    protected void onAction(String action, Object... args) {
        super.onAction(action, args);
        switch (action) {
            case "SeekBarSubView_track_stop":
                // When a seek-bar drag ends, the icon is hidden unless the inherited event field
                // says playback was destroyed or completed, in which case it is left as it is.
                if (event != Event.onDestroy && event != Event.onComplete) {
                    hideView();
                }
                break;
            case "MGVideoView_videoDataChange":
            case "IconComponent_showIcon":
                showView();
                break;
            case "MGVideoView_enableAllComponent":
                // The first argument must be a Boolean; it is unboxed without a check, so a
                // missing or null argument throws. Only a true value reapplies the saved state.
                if ((Boolean) args[0]) {
                    // 判断当前状态
                    if (iconVisible) {
                        showView();
                    } else {
                        hideView();
                    }
                }
                break;
            case "IconComponent_hideIcon":
                hideView();
                break;
        }
    }

    @Override
    protected void hideView() {
        // Clearing the wish before hiding means a later enable-all keeps the icon hidden.
        iconVisible = false;
        makeGone(view);
    }

    @Override
    protected void showView() {
        // The wish to show is recorded even when the view stays gone, so that enable-all can show
        // it later.
        iconVisible = true;
        if (visible && !video.isPlaying()) {
            makeVisible(view);
        }
    }

    @Override
    protected void handleEvent(Event event, Object... args) {
        switch (event) {
            case onInit:
                showView();
                break;
            case onSeekStart:
                hideView();
                break;
            case onSeekComplete:
                hideView();
                break;


            case onPrepareStart:
                hideView();
                break;
            case onPrepareComplete:
                hideView();
                break;
            case onFirstRender:
                hideView();
                break;
            case onResume:
                hideView();
                break;


            case onPause:
                showView();
                break;
            case onPauseSeekComplete:
                showView();
                break;


            case onError:
                hideView();
                break;

            case onComplete:
                showView();
                break;
            case onDestroy:
                showView();
                break;

        }
    }

    private void initViews() {
        iconView = (ImageView) view.findViewById(Id.icon);
    }

}
