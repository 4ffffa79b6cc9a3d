/*
 * Runs a MessageLoop on its own thread, so tasks and timers posted from other threads execute on
 * it in order. run prepares an Android Looper and then blocks in the loop. If the loop throws, the
 * thread marks itself failed and post returns false from then on. setExceptionHandler shares one
 * handler with the loop for errors in single tasks.
 */
package com.brivazo.jscore.thread;

import android.os.Looper;

import com.brivazo.jscore.core.ExceptionHandler;

public class LoopThread extends Thread implements Dispatcher
{

    protected ExceptionHandler mExceptionHandler;

    private MessageLoop mMessageLoop = new MessageLoop();

    private static long ID;

    private volatile boolean mLoopFailed;

    public LoopThread()
    {
        // A static counter names threads JSThread1, JSThread2 and so on.
        setName("JSThread" + (++ID));
    }

    public void addTimer(ThreadTimer timer)
    {
        mMessageLoop.addTimer(timer);
    }

    public void removeTimer(ThreadTimer timer)
    {
        mMessageLoop.removeTimer(timer);
    }

    @Override
    public void run()
    {
        try
        {
            Looper.prepare();
            mMessageLoop.loop();
        } catch (Exception e)
        {
            // The exception is always printed, and reported when a handler is set.
            mLoopFailed = true;
            e.printStackTrace();
            ExceptionHandler handler = mExceptionHandler;
            if (handler != null)
            {
                handler.caughtException(e);
            }
        }

    }

    public void setExceptionHandler(ExceptionHandler handler)
    {
        this.mExceptionHandler = handler;
        mMessageLoop.setExceptionHandler(handler);
    }

    public void quit()
    {
        mMessageLoop.clearPendingTasks();
        mMessageLoop.quit();
        this.mExceptionHandler = null;
    }

    @Override
    public boolean post(Runnable task)
    {
        if (mLoopFailed)
        {
            return false;
        }
        mMessageLoop.execute(task);
        return true;
    }


    public static LoopThread currentThread()
    {
        // The caller must be on a LoopThread; on any other thread this cast throws.
        return (LoopThread) Thread.currentThread();
    }


    @Override
    public Thread getThread()
    {
        return this;
    }
}
