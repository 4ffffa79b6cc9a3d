package com.brivazo.floatwindow.callback;

/**
 * Told when a pop view is clicked and when it has been dismissed.
 */
public interface FloatViewListener {
    void onClick();

    void onDismiss();
}
