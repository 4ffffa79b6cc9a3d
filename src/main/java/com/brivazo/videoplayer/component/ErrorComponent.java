/*
 * Shows an error panel carrying the message from the onError event and calls play again when the
 * panel is tapped. The panel is hidden on init, destroy, prepare complete, first render and any
 * video data change, so a new attempt clears the previous error.
 */
package com.brivazo.videoplayer.component;

import android.view.View;
import android.widget.TextView;

import com.brivazo.videoplayer.IVideo.Event;
import com.brivazo.videoplayer.PlayerFeatures;
import com.brivazo.videoplayer.ResourceIds.Id;
import com.brivazo.videoplayer.ResourceIds.Layout2;
import com.brivazo.videoplayer.VideoContext;
import com.brivazo.videoplayer.component.base.BaseComponent2;

@PlayerFeatures(tags = {"MGVideoView_videoDataChange", "MGVideoView_enableAllComponent"})
public class ErrorComponent extends BaseComponent2 {
    private TextView errorText;

    @Override
    public void attach(VideoContext playerContext) {
        super.attach(playerContext);
        inflateView(Layout2.subview_error);
        initViews();
        bindRetry();
    }

    private void bindRetry() {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap anywhere on the panel retries; the panel stays up until one of the hiding
                // events above arrives.
                video.play();
            }
        });
    }

    private void showError(String errorMessage) {
        if (errorText != null) {
            errorText.setText(errorMessage);
        }
    }

    @Override
    protected void handleEvent(Event event, Object... args) {
        switch (event) {
            case onInit:
            case onDestroy:
                hideView();
                break;
            case onPrepareComplete:
                hideView();
                break;
            case onError:
                // The first argument is turned into text with String.valueOf, so a null argument
                // shows as "null"; with no arguments the earlier message stays while the panel is
                // shown.
                if (args.length >= 1) {
                    showError(String.valueOf(args[0]));
                }
                showView();
                break;
            case onFirstRender:
                hideView();
                break;
        }
    }

    @Override
    protected void onAction(String action, Object... args) {
        if ("MGVideoView_videoDataChange".equals(action)) {
            hideView();
        }
    }

    private void initViews() {
        this.errorText = (TextView) view.findViewById(Id.errorMsg);
    }
}
