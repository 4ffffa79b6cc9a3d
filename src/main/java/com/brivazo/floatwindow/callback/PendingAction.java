package com.brivazo.floatwindow.callback;

/**
 * Work that FloatWindowManager.requestShow runs once the window may be shown.
 */
public interface PendingAction {
    void execute();
}
