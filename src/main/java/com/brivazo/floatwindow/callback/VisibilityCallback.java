package com.brivazo.floatwindow.callback;

/**
 * Told when the float window is hidden because the app went home, and shown again.
 */
public interface VisibilityCallback {
    void onShown();

    void onHidden();
}
