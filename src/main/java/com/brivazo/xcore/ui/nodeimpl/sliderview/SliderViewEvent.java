package com.brivazo.xcore.ui.nodeimpl.sliderview;

import com.brivazo.jscore.adapter.JSEvent;

/**
 * A pager's "change": the index of the page now shown.
 */
public class SliderViewEvent extends JSEvent {
    private final int index;

    public SliderViewEvent(String type, int index) {
        super(type);
        this.index = index;
        setProperty("index", index);
    }

    public int getIndex() {
        return index;
    }
}
