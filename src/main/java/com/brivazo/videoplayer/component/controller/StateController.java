package com.brivazo.videoplayer.component.controller;

import android.os.Handler;
import android.os.Looper;

/**
 * Drives a controller bar's state: schedule() shows it (NORMAL), fades it after 3 s (BLUR) and
 * hides it after 5 s (VOLUME); hold() shows it and keeps it shown.
 */
public class StateController {
    private static final long BLUR_DELAY = 3000;
    private static final long HIDE_DELAY = 5000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private StateObserver observer;

    private final Runnable blur = new Runnable() {
        @Override
        public void run() {
            notifyState(StateObserver.State.BLUR);
        }
    };

    private final Runnable hide = new Runnable() {
        @Override
        public void run() {
            notifyState(StateObserver.State.VOLUME);
        }
    };

    public void registerObserver(StateObserver observer) {
        this.observer = observer;
    }

    public void schedule() {
        hold();
        handler.postDelayed(blur, BLUR_DELAY);
        handler.postDelayed(hide, HIDE_DELAY);
    }

    public void hold() {
        handler.removeCallbacks(blur);
        handler.removeCallbacks(hide);
        notifyState(StateObserver.State.NORMAL);
    }

    private void notifyState(StateObserver.State state) {
        if (observer != null) {
            observer.onStateChanged(state);
        }
    }
}
