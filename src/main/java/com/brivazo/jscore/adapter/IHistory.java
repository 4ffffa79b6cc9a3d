package com.brivazo.jscore.adapter;

public interface IHistory {
    /** Moves by delta entries: -1 is back, 1 is forward. */
    void go(int delta);
}
