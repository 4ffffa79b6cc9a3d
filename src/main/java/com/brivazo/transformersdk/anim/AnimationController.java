/*
 * Stops and restarts one Animation: pause clears any running animation from the main view and from
 * each extra view, and resume starts the same Animation again on the main view alone.
 */
package com.brivazo.transformersdk.anim;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;

public class AnimationController {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private boolean paused;
    private View view;
    private View[] extraViews;
    private Animation animation;

    private int startCount;

    public AnimationController(View view, Animation animation, View... extraViews) {
        this.view = view;
        this.animation = animation;
        this.extraViews = extraViews;
    }
    
    public void pause() {
        paused = true;

        view.clearAnimation();
        for (View v : extraViews) {
            v.clearAnimation();
        }
    }

    public void resume() {
        paused = false;
        playAnimation();
    }

    private void playAnimation() {
        // Counts how many times this controller has started the animation.
        startCount++;

        view.startAnimation(animation);
    }
}
