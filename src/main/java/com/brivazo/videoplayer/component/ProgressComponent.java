/*
 * Shows a loading indicator while the video prepares, buffers or seeks, and hides it when those
 * finish, on error, on destroy or when new video data arrives. The indicator starts as the
 * progress bar from the inflated layout, and setProgressBar can replace it. The base class's
 * visible flag gates showing only: start events show it only while visible, but end events and a
 * disabled state always hide it.
 */
package com.brivazo.videoplayer.component;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.brivazo.uikit.progressbar.MGProgressbar;
import com.brivazo.uikit.progressbar.ProgressController;
import com.brivazo.videoplayer.IVideo;
import com.brivazo.videoplayer.PlayerFeatures;
import com.brivazo.videoplayer.R;
import com.brivazo.videoplayer.VideoContext;
import com.brivazo.videoplayer.component.base.BaseComponent2;

/**
 * Component for showing progress
 */
@PlayerFeatures(tags = {
        "MGVideoView_videoDataChange",
        "MGVideoView_enableAllComponent",
})
public class ProgressComponent extends BaseComponent2 {
    private ProgressController progressBar;

    @Override
    public void attach(VideoContext playerController) {
        super.attach(playerController);
        inflateView(R.layout.subview_progress);
        initViews();
    }

    // Swaps the inflated layout for the given controller, which must also be a View.
    // addViewToContainer removes the current view first and then centers the new one in the
    // container.
    public void setProgressBar(ProgressController progressBar) {
        this.progressBar = progressBar;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams
                .WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        addViewToContainer((View) this.progressBar, params);
    }

    @Override
    protected void handleEvent(IVideo.Event event, Object... args) {
        // Events that arrive while no progress bar is set are ignored.
        if (progressBar == null) {
            return;
        }

        switch (event) {
            case onPrepareStart:
            case onBufferStart:
            case onSeekStart:
                if (visible) {
                    progressBar.showProgress();
                }
                break;

            case onBufferEnd:
            case onPrepareComplete:
            case onSeekComplete:
            case onError:
            case onDestroy:
            case onPauseSeekComplete:
                progressBar.hideProgress();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onEnableAll(String action, Object[] params) {
        super.onEnableAll(action, params);
        // Runs after the base class has updated visible, and hides the indicator on any action
        // while the component is disabled.
        if (!visible) {
            progressBar.hideProgress();
        }
    }

    @Override
    protected void onAction(String action, Object... params) {
        super.onAction(action, params);
        if (progressBar == null) {
            return;
        }

        switch (action) {
            case "MGVideoView_videoDataChange":
                progressBar.hideProgress();
                break;

            default:
                break;
        }
    }

    private void initViews() {
        // If the layout lacks this id the field stays null and the null checks skip all updates; a
        // view of another type fails the cast.
        progressBar = (MGProgressbar) view.findViewById(R.id.videoplayer_progress_bar);
    }
}
