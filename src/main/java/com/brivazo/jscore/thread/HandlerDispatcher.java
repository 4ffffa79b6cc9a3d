/*
 * Wraps an Android Handler as one shared Dispatcher; until setHandler is called, posting returns
 * false and no thread is reported.
 */
package com.brivazo.jscore.thread;

import android.os.Handler;

public class HandlerDispatcher implements Dispatcher
{
    private static HandlerDispatcher instance;

    private Handler handler = null;

    public void setHandler(Handler handler)
    {
        this.handler = handler;
    }

    @Override
    public final boolean post(Runnable runnable)
    {
        if (handler == null)
            return false;
        // Returns the Handler's own result, which is false when its looper is exiting.
        return this.handler.post(runnable);
    }

    public final boolean postDelayed(Runnable runnable, long delay)
    {
        if (handler == null)
            return false;
        return this.handler.postDelayed(runnable, delay);
    }

    @Override
    public final Thread getThread()
    {
        // The reported thread is the one running the handler's Looper.
        return handler == null ? null : handler.getLooper().getThread();
    }

    public static synchronized HandlerDispatcher getInstance()
    {
        if (instance == null)
            instance = new HandlerDispatcher();
        return instance;
    }
}
