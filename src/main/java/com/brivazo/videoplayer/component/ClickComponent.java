/*
 * Makes the gesture layout a full-area tap target that reports each tap as the
 * ClickComponent_click action. It shows or hides that layer in response to the enable-all switch
 * and the screen-mode actions. handleEvent ignores playback events, so only actions change its
 * visibility.
 */
package com.brivazo.videoplayer.component;

import android.view.View;

import com.brivazo.videoplayer.IVideo.Event;
import com.brivazo.videoplayer.PlayerFeatures;
import com.brivazo.videoplayer.ResourceIds.Layout2;
import com.brivazo.videoplayer.VideoContext;
import com.brivazo.videoplayer.component.base.BaseComponent2;

@PlayerFeatures(tags = {
        "MGVideoView_enableAllComponent",
        "FullScreenComponent_switchFullScreen",
        "FullScreenComponent_switchNormalScreen"})
public class ClickComponent extends BaseComponent2 {

    @Override
    public void attach(VideoContext playerContext) {
        super.attach(playerContext);
        inflateView(Layout2.subview_gesture);
        view.setFocusable(true);
        view.setClickable(true);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchAction("ClickComponent_click");
            }
        });
    }

    @Override
    protected void handleEvent(Event event, Object... args) {

    }

    @Override
    protected void onEnableAll(String action, Object[] args) {
        super.onEnableAll(action, args);
        // After the base class has handled enable-all, the layer follows the inherited visible
        // flag, so it is shown or hidden together with the other components.
        if (visible) {
            showView();
        } else {
            hideView();
        }
    }

    @Override
    protected void onAction(String action, Object... args) {
        super.onAction(action, args);
        switch (action) {
            case "FullScreenComponent_switchFullScreen":
                // The tap layer is hidden in full screen and shown again when the player returns
                // to normal screen.
                hideView();
                break;
            case "FullScreenComponent_switchNormalScreen":
                showView();
                break;
        }
    }
}
