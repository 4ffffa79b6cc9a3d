/*
 * Play/pause button in the bottom bar that swaps for a loading spinner while the player prepares,
 * buffers or seeks. A click pauses or starts the video depending on isPlaying. Player events set
 * the icon image and which of the two views is visible, and the refresh action resyncs the icon
 * with the current playing state.
 */
package com.brivazo.videoplayer.component.bottom;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.brivazo.videoplayer.IVideo;
import com.brivazo.videoplayer.PlayerFeatures;
import com.brivazo.videoplayer.ResourceIds;
import com.brivazo.videoplayer.VideoContext;
import com.brivazo.videoplayer.component.base.BaseComponent2;

/**
 * 左下角操作按钮
 */

@PlayerFeatures(
        tags = {
                "LeftBottomIconComponent_refresh_icon"
        }
)
public class PlayButtonComponent extends BaseComponent2 {
    // Both are bound in attach from the inflated layout; handleEvent reads them without checks and
    // relies on attach having run.
    private ImageView playIcon;
    private ProgressBar loadingBar;

    @Override
    public void attach(VideoContext context) {
        super.attach(context);
        inflateView(ResourceIds.Layout2.subview_bottom_leftbottomicon);

        // findViews
        bindViews();
        bindClick();
    }

    private void bindClick() {
        // The action follows the live playing state rather than the icon, so a stale icon still
        // gives the right toggle.
        playIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (video.isPlaying()) {
                    video.pause(true);
                } else {
                    video.start();
                }
            }
        });
    }

    @Override
    protected void handleEvent(IVideo.Event event, Object... args) {
        switch (event) {
            // A seek completed while paused shows the play icon, while a seek completed during
            // playback, a resume, buffer end and prepare complete show the pause icon.
            case onPauseSeekComplete:
                // loading
                makeGone(loadingBar);
                // play图标表示当前未在播放
                playIcon.setImageResource(ResourceIds.Drawable2.videoplayer_icon_play);
                makeVisible(playIcon);
                break;

            case onSeekComplete:
            case onResume:
                // loading
                makeGone(loadingBar);
                playIcon.setImageResource(ResourceIds.Drawable2.videoplayer_icon_pause);
                makeVisible(playIcon);
                break;

            // While loading, the icon is removed and the spinner shown until one of the completing
            // events swaps them back.
            case onBufferStart:
            case onSeekStart:
            case onPrepareStart:
                makeGone(playIcon);
                makeVisible(loadingBar);
                break;

            // Pause changes only the icon and leaves the spinner in whatever state it had.
            case onPause:
                playIcon.setImageResource(ResourceIds.Drawable2.videoplayer_icon_play);
                makeVisible(playIcon);
                break;

            case onBufferEnd:
            case onPrepareComplete:
                makeGone(loadingBar);
                playIcon.setImageResource(ResourceIds.Drawable2.videoplayer_icon_pause);
                makeVisible(playIcon);
                break;

            // Destroy and error reset the button to the play icon with no spinner.
            case onDestroy:
            case onError:
                makeGone(loadingBar);
                playIcon.setImageResource(ResourceIds.Drawable2.videoplayer_icon_play);
                makeVisible(playIcon);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onAction(String action, Object... args) {
        super.onAction(action, args);

        // Ignores other actions, as well as refreshes that arrive before attach has bound the
        // icon.
        if (!"LeftBottomIconComponent_refresh_icon".equals(action) || null == playIcon) {
            return;
        }

        if (video != null && video.isPlaying()) {
            playIcon.setImageResource(ResourceIds.Drawable2.videoplayer_icon_pause);
        } else {
            playIcon.setImageResource(ResourceIds.Drawable2.videoplayer_icon_play);
        }
    }

    private void bindViews() {
        playIcon = (ImageView) view.findViewById(ResourceIds.Id.icon);
        loadingBar = (ProgressBar) view.findViewById(ResourceIds.Id.videoplayer_icon_progress_bar);
    }
}
