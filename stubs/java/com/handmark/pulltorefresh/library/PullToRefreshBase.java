/*
 * Stand-in for the base class of the modified Android-PullToRefresh library
 * (com.handmark.pulltorefresh.library.PullToRefreshBase, not served). Only the enums that the
 * tree's loading layouts take are called; the scrolling container itself is not used by the app.
 */
package com.handmark.pulltorefresh.library;

public abstract class PullToRefreshBase {

    /** Which ends of the content can be pulled. */
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH
    }

    /** The direction the content scrolls in. */
    public enum Orientation {
        VERTICAL, HORIZONTAL
    }

    /** Where the loading layout sits against the content. */
    public enum LayOrientation {
        START, CENTER, END
    }

    /** Which loading layout shows the pull. */
    public enum AnimationStyle {
        ROTATE, SCALE, BRIVAZO
    }
}
