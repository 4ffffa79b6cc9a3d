/*
 * Plays key frames on a node's view with a single ValueAnimator running from 0 to 1, using the
 * option's duration, delay, repeat count and easing. On each tick, apply maps the fraction onto
 * the segment between two neighbouring frames and writes the interpolated values to the view.
 * Values the frames leave out are taken from the view's properties as read when startAnim begins,
 * through the merge done in frame(). When the animation ends without being cancelled, the end
 * event is posted through the proxy, so stopAnim silences it.
 */
package com.brivazo.xcore.ui.nodeimpl.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.brivazo.jscore.adapter.JSEvent;
import com.brivazo.xcore.ui.nodeimpl.proxy.NodeImplProxy;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs an animation on a node's view: it moves the view's properties through the key frames, from
 * the view's current values where the first frame sets none, and tells the node when it ends.
 */
public class AnimDriver {
    /**
     * Shared evaluator that blends background colours channel by channel, alpha included.
     */
    private static final ArgbEvaluator ARGB = new ArgbEvaluator();

    private final NodeImplProxy proxy;
    private final List<AnimInfo> frames;
    private final AnimInfo.Option option;
    /**
     * The event name posted when the animation ends, or null for no event.
     */
    private final String endEvent;
    private ValueAnimator animator;

    private AnimDriver(NodeImplProxy proxy, List<AnimInfo> frames, AnimInfo.Option option, String endEvent) {
        this.proxy = proxy;
        this.frames = frames;
        // A null option falls back to the defaults: 300 ms, no delay, linear, one run.
        this.option = option == null ? new AnimInfo.Option() : option;
        this.endEvent = endEvent;
    }

    public static AnimDriver create(NodeImplProxy proxy, List<AnimInfo> frames, AnimInfo.Option option) {
        // The end event is the option's id; with no option there is none.
        return new AnimDriver(proxy, frames, option, option == null ? null : option.id);
    }

    /** Animates from one frame to the next, with the to frame's option, and sends callbackId at the end. */
    public static AnimDriver create(NodeImplProxy proxy, String callbackId, AnimInfo from, AnimInfo to) {
        List<AnimInfo> frames = new ArrayList<>();
        frames.add(from);
        frames.add(to);
        // The to frame's option sets the timing, but the end event is the given callbackId, so an
        // option without an id still reports its end.
        return new AnimDriver(proxy, frames, to.option, callbackId);
    }

    public void startAnim() {
        final View view = proxy.getView();
        // Nothing runs with no view or no frames, so no end event is sent in that case.
        if (view == null || frames.isEmpty()) {
            return;
        }
        // The view's values are captured once, before the animator starts, so every tick starts
        // from the same base instead of from what the previous tick wrote.
        final AnimInfo start = current(view);
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(option.duration);
        animator.setStartDelay(option.delay);
        // Android counts repeats after the first run: 3 iterations become a repeat count of 2, and
        // 0 or less repeats forever.
        animator.setRepeatCount(option.iterations <= 0 ? ValueAnimator.INFINITE : option.iterations - 1);
        // Any easing other than the three named ones, "linear" included, uses a linear
        // interpolator.
        animator.setInterpolator("ease-in".equals(option.easing) ? new AccelerateInterpolator()
                : "ease-out".equals(option.easing) ? new DecelerateInterpolator()
                : "ease-in-out".equals(option.easing) ? new AccelerateDecelerateInterpolator()
                : new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                apply(view, start, animation.getAnimatedFraction());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            // Android calls onAnimationEnd after onAnimationCancel as well, so this flag keeps a
            // stopped animation from reporting that it finished.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled && endEvent != null) {
                    proxy.postEvent(endEvent, new JSEvent(endEvent));
                }
            }
        });
        animator.start();
    }

    public void stopAnim() {
        if (animator != null) {
            animator.cancel();
        }
    }

    /**
     * The background colour is known only for a plain ColorDrawable; otherwise it is null, and an
     * animated colour then starts at its target value.
     */
    private static AnimInfo current(View view) {
        AnimInfo info = new AnimInfo();
        info.opacity = view.getAlpha();
        info.translateX = view.getTranslationX();
        info.translateY = view.getTranslationY();
        info.scaleX = view.getScaleX();
        info.scaleY = view.getScaleY();
        info.rotate = view.getRotation();
        info.backgroundColor = view.getBackground() instanceof ColorDrawable
                ? ((ColorDrawable) view.getBackground()).getColor() : null;
        return info;
    }

    /** Finds the two frames around fraction (spread evenly) and sets each property between them. */
    private void apply(View view, AnimInfo start, float fraction) {
        // With n frames there are n-1 equal segments. For 3 frames at fraction 0.75, segments is
        // 2, index 1 and local 0.5, so the view sits halfway between frames 1 and 2. At fraction
        // 1.0, index is capped at 1 and local becomes 1, so the view lands on the last frame. With
        // more than one frame, frame 0 itself is the value at fraction 0.
        int segments = Math.max(frames.size() - 1, 1);
        int index = Math.min((int) (fraction * segments), segments - 1);
        float local = fraction * segments - index;
        // A single frame has no predecessor, so it animates from the captured start values toward
        // that frame over the whole run.
        AnimInfo from = frames.size() == 1 ? start : frame(start, index);
        AnimInfo to = frames.size() == 1 ? frames.get(0) : frame(start, index + 1);
        Float value;
        if ((value = between(from.opacity, to.opacity, local)) != null) view.setAlpha(value);
        if ((value = between(from.translateX, to.translateX, local)) != null) view.setTranslationX(value);
        if ((value = between(from.translateY, to.translateY, local)) != null) view.setTranslationY(value);
        if ((value = between(from.scaleX, to.scaleX, local)) != null) view.setScaleX(value);
        if ((value = between(from.scaleY, to.scaleY, local)) != null) view.setScaleY(value);
        if ((value = between(from.rotate, to.rotate, local)) != null) view.setRotation(value);
        // Colour changes only when the target frame sets one; with no from colour, the target
        // colour is used at both ends, so it is set without a blend.
        if (to.backgroundColor != null) {
            int fromColor = from.backgroundColor != null ? from.backgroundColor : to.backgroundColor;
            view.setBackgroundColor((Integer) ARGB.evaluate(local, fromColor, to.backgroundColor));
        }
    }

    /** Frame i with the properties it leaves out carried over from the frames before it. */
    private AnimInfo frame(AnimInfo start, int i) {
        // Rebuilt on every tick: the start values first, then frames 0..i in order, so the latest
        // non-null value of each property wins.
        AnimInfo merged = new AnimInfo();
        for (int k = -1; k <= i; k++) {
            AnimInfo f = k < 0 ? start : frames.get(k);
            if (f.opacity != null) merged.opacity = f.opacity;
            if (f.translateX != null) merged.translateX = f.translateX;
            if (f.translateY != null) merged.translateY = f.translateY;
            if (f.scaleX != null) merged.scaleX = f.scaleX;
            if (f.scaleY != null) merged.scaleY = f.scaleY;
            if (f.rotate != null) merged.rotate = f.rotate;
            if (f.backgroundColor != null) merged.backgroundColor = f.backgroundColor;
        }
        return merged;
    }

    private static Float between(Float from, Float to, float fraction) {
        // A target that sets nothing leaves the view property untouched; a missing start value is
        // treated as already being at the target.
        if (to == null) {
            return null;
        }
        float a = from == null ? to : from;
        return a + (to - a) * fraction;
    }
}
