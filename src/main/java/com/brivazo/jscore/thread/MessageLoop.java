/*
 * Runs a single-threaded loop that interleaves queued tasks with timer callbacks. Each pass first
 * fires due timers through TimerSet, then waits on the blocking queue. When only timers are
 * pending it uses a timed wait, so the next timer is not missed. Tasks arrive from any thread
 * through execute; loop, timers and quit belong to the owner thread.
 */
package com.brivazo.jscore.thread;

import com.brivazo.jscore.core.ExceptionHandler;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

class MessageLoop implements Executor
{
	private boolean running = false;

	private boolean failed = false;

	private long ownerThreadId = -1;

	private ExceptionHandler exceptionHandler;

	private TimerSet timers;

	private final BlockingQueue<Runnable> taskQueue;

	MessageLoop()
	{
		timers = new TimerSet();
		taskQueue = new LinkedBlockingQueue<Runnable>();
	}

	void addTimer(ThreadTimer timer)
	{
		this.timers.add(timer);
	}

	void removeTimer(ThreadTimer timer)
	{
		this.timers.remove(timer);
	}

	private boolean checkOwnerThread()
	{
		// This only runs inside assert statements, so when assertions are disabled no owner is
		// ever recorded or checked; otherwise the first caller becomes the owner.
		if (ownerThreadId == -1)
		{
			ownerThreadId = Thread.currentThread().getId();
			return true;
		}
		else
		{
			return ownerThreadId != Thread.currentThread().getId() ? false : true;
		}
	}

	private void runTimers()
	{
		this.timers.dispatchTasks();
	}

	public void loop()
	{
		assert this.checkOwnerThread();

		if (this.failed)
		{
			throw new IllegalStateException("Cannot run loop as an exception has occurred previously.");
		}
		if (this.running)
		{
			throw new IllegalStateException("Cannot run loop when it is already running.");
		}
		this.running = true;
		while (this.running)
		{
			try
			{
				this.runTimers();
				Runnable runnable = null;

				if (this.taskQueue.isEmpty() && !this.timers.isEmpty())
				{
					long earliest = this.timers.earliestTimeout();
					long now = System.currentTimeMillis();

					// Example: if the earliest timer is due at 1000 and now is 980, the wait is 20
					// ms; a due time already past gives a negative wait, and poll returns at once.
					runnable = this.taskQueue.poll(earliest - now, TimeUnit.MILLISECONDS);
				}
				else
				{
					runnable = this.taskQueue.take();
				}

				if (runnable != null)
				{
					runnable.run();
				}
			}
			catch (Throwable t)
			{
				// A task or timer that throws is reported by its message, and the loop keeps
				// running.
				if (t != null && exceptionHandler != null)
					exceptionHandler.caughtException(t.getMessage());
			}
		}
	}

	public void setExceptionHandler(ExceptionHandler exceptionHandler)
	{
		this.exceptionHandler = exceptionHandler;
	}

	public void quit()
	{
		assert this.checkOwnerThread();
		this.running = false;

		this.exceptionHandler = null;
	}

	public void clearPendingTasks()
	{
		this.taskQueue.clear();
	}

	//---------------------- implement Executor -------------------------
	@Override
	public void execute(Runnable command)
	{
		if (command == null)
		{
			throw new IllegalArgumentException();
		}
		try
		{
			this.taskQueue.put(command);
		}
		catch (InterruptedException ie)
		{
			throw new RejectedExecutionException(ie);
		}
	}

}
