/*
 * Holds a list's scroll offsets: the fields keep pixels for Java callers, while the JS properties
 * of the same names carry the values converted to dp.
 */
package com.brivazo.xcore.ui.nodeimpl.recycler;

import com.brivazo.jscore.adapter.JSEvent;
import com.brivazo.xcore.util.DimenConverter;

/**
 * A list's scroll: offsets in px here, in dp for JS.
 */
public class RecyclerViewEvent extends JSEvent {
    /**
     * Pixel offset as passed in; changing this field later does not update the dp property already
     * set.
     */
    public int scrollTop;
    public int scrollLeft;

    public RecyclerViewEvent(String type, int scrollTop, int scrollLeft) {
        super(type);
        this.scrollTop = scrollTop;
        this.scrollLeft = scrollLeft;
        setProperty("scrollTop", DimenConverter.pxToDp(scrollTop));
        setProperty("scrollLeft", DimenConverter.pxToDp(scrollLeft));
    }
}
