/*
 * Base for the gesture overlays: it turns gesture control on or off through one action and hides
 * the overlay when playback completes or the player is destroyed.
 */
package com.brivazo.videoplayer.component;

import android.view.View;

import com.brivazo.videoplayer.IVideo;
import com.brivazo.videoplayer.PlayerFeatures;
import com.brivazo.videoplayer.component.base.BaseComponent2;

/**
 * Base class for gesture component
 */
@PlayerFeatures(tags = {
        "action_gesture_control"
})
public class GestureComponent extends BaseComponent2 {
    @Override
    protected void onAction(String action, Object... params) {
        super.onAction(action, params);
        switch (action) {
            case "action_gesture_control":
                boolean enableGesture = (boolean) params[0];

                // True calls show, which sets visible and shows the view; false calls initialize,
                // which clears visible and hides the view, so later showView calls do nothing.
                if (enableGesture) {
                    show();
                } else {
                    initialize();
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void handleEvent(IVideo.Event event, Object... args) {
        switch (event) {
            case onDestroy:
            case onComplete:
                // Hides without touching the visible flag; the null check covers a component whose
                // view was never set.
                if (view != null) {
                    view.setVisibility(View.GONE);
                }
                break;

            default:
                break;
        }
    }
}
