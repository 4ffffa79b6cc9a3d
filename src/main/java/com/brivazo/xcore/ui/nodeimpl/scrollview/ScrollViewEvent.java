/*
 * A "scroll" event for a scroll view. The getters return the pixel offsets, while the JS
 * properties "scrollTop" and "scrollLeft" carry the same offsets converted to dp once, at
 * construction.
 */
package com.brivazo.xcore.ui.nodeimpl.scrollview;

import com.brivazo.jscore.adapter.JSEvent;
import com.brivazo.xcore.util.DimenConverter;

/**
 * A scroll view's "scroll": offsets in px here, in dp for JS.
 */
public class ScrollViewEvent extends JSEvent {
    private final int scrollTop;
    private final int scrollLeft;

    public ScrollViewEvent(int scrollTop, int scrollLeft) {
        super("scroll");
        this.scrollTop = scrollTop;
        this.scrollLeft = scrollLeft;
        setProperty("scrollTop", DimenConverter.pxToDp(scrollTop));
        setProperty("scrollLeft", DimenConverter.pxToDp(scrollLeft));
    }

    /**
     * Pixel value, not the dp value JS sees; for example 30 px is reported to JS as whatever
     * pxToDp gives for 30.
     */
    public int getScrollTop() {
        return scrollTop;
    }

    public int getScrollLeft() {
        return scrollLeft;
    }
}
