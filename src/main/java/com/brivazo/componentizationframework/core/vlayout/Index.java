package com.brivazo.componentizationframework.core.vlayout;

/**
 * A change of a list: items from start to end (both included) were inserted or removed.
 */
public class Index {
    private final String action;
    private final int start;
    private final int end;

    public Index(String action, int start, int end) {
        this.action = action;
        this.start = start;
        this.end = end;
    }

    public String getAction() {
        return action;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }
}
