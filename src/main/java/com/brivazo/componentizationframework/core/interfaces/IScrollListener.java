package com.brivazo.componentizationframework.core.interfaces;

/**
 * Told of the list's scrolling: the item came in or went out of sight, moved, or the scroll state
 * changed.
 */
public interface IScrollListener {
    void onScrollIn();

    void onScrollOut();

    void onScroll(int scrollY);

    void onScrollStateChanged(int state);
}
