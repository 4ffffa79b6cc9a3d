package com.brivazo.xcore.ui.nodeimpl.anim;

/**
 * One key frame of an animation: the view properties it sets (null where it sets none), in px,
 * degrees and 0..1 alpha. Option holds how the animation runs.
 */
public class AnimInfo {
    public Float opacity;
    public Float translateX;
    public Float translateY;
    public Float scaleX;
    public Float scaleY;
    public Float rotate;
    public Integer backgroundColor;
    public Option option;

    public static class Option {
        /** The event name sent to the node when the animation ends, or null. */
        public String id;
        public long duration = 300;
        public long delay;
        /** "linear", "ease-in", "ease-out" or "ease-in-out". */
        public String easing = "linear";
        /** How often it runs; 0 or less repeats forever. */
        public int iterations = 1;
    }
}
