package com.brivazo.videoplayer.component;

import com.brivazo.videoplayer.VideoContext;

/**
 * The player's gesture layer: drags seek, and set the volume (right side) and the brightness (left
 * side) through PlayGestureComponent. Like every gesture component it is off until the action
 * action_gesture_control turns it on.
 */
public class MultiComponent extends GestureComponent {
    private final PlayGestureComponent gestures = new PlayGestureComponent();

    @Override
    public void attach(VideoContext playerContext) {
        super.attach(playerContext);
        gestures.attach(playerContext);
    }

    @Override
    public void show() {
        super.show();
        gestures.show();
    }

    @Override
    public void initialize() {
        super.initialize();
        gestures.initialize();
    }
}
