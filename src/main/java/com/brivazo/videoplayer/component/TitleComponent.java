/*
 * Shows the video title while the player is in full screen. Switching to full screen sets the
 * title text and makes it visible, and a video data change refreshes the title only while
 * fullScreen is set. Switching back clears the flag but leaves the title view as it is. The other
 * subscribed actions reach only the base class, which reacts solely to the enable-all action.
 */
package com.brivazo.videoplayer.component;

import android.widget.TextView;

import com.brivazo.videoplayer.IVideo;
import com.brivazo.videoplayer.PlayerFeatures;
import com.brivazo.videoplayer.R;
import com.brivazo.videoplayer.VideoContext;
import com.brivazo.videoplayer.component.base.BaseComponent2;

/**
 * Component for showing video title
 */
@PlayerFeatures(tags = {
        "BottomLayoutComponent_visible",
        "BottomLayoutComponent_gone",
        "FullScreenComponent_switchFullScreen",
        "FullScreenComponent_switchNormalScreen",
        "MGVideoView_videoDataChange",
        "MGVideoView_enableAllComponent",
})
public class TitleComponent extends BaseComponent2 {
    private TextView titleView;
    private boolean fullScreen = false;

    @Override
    public void attach(VideoContext player) {
        super.attach(player);
        inflateView(R.layout.subview_title);
        initViews();
    }

    @Override
    protected void onAction(String action, Object... params) {
        super.onAction(action, params);
        if ("FullScreenComponent_switchFullScreen".equals(action) ||
                (fullScreen && "MGVideoView_videoDataChange".equals(action))) {
            updateTitle();
            // The flag is set after the update, so the first switch always refreshes.
            fullScreen = true;
        } else if ("FullScreenComponent_switchNormalScreen".equals(action)) {
            fullScreen = false;
        }
    }

    private void updateTitle() {
        // Without a video the text stays unchanged, but the title view is still made visible.
        if (video != null) {
            String title = video.getVideoData().title;

            titleView.setText(title);
        }

        makeVisible(titleView);
    }

    private void initViews() {
        titleView = (TextView) view.findViewById(R.id.subview_title);
    }

    @Override
    protected void handleEvent(IVideo.Event event, Object... args) {
    }
}
