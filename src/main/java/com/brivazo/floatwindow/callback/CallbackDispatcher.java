package com.brivazo.floatwindow.callback;

/**
 * Decides when a pending action of FloatWindowManager runs; dismissIfReject asks to close the
 * window when the action is refused.
 */
public interface CallbackDispatcher {
    void dispatch(PendingAction action, boolean dismissIfReject);
}
