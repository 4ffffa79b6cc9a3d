package com.brivazo.jscore.adapter;

import com.brivazo.jscore.core.Performance;

public interface IWindow {
    Performance getPerformance();

    /** Calls the listeners registered for type on the window. */
    void dispatchEvent(String type);
}
