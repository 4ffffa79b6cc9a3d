package com.brivazo.commanager;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs commands one at a time on the main thread, in the order they were sent.
 */
class MGJComHandler {

    private static final Handler handler = new Handler(Looper.getMainLooper());

    static void sendMsg(final MGJComBaseCommand command) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                command.exec();
            }
        });
    }
}
