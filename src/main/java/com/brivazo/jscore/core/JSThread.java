package com.brivazo.jscore.core;

import com.brivazo.jscore.thread.LoopThread;

/**
 * The thread a JS runtime runs on: its scripts, timers and callbacks all run here.
 */
public class JSThread extends LoopThread {

    public JSThread(boolean daemon) {
        setDaemon(daemon);
    }

    /**
     * Ends the loop once the tasks posted before this call have run.
     */
    public void dispose() {
        post(new Runnable() {
            @Override
            public void run() {
                quit();
            }
        });
    }
}
