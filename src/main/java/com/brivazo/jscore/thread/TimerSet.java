/*
 * Groups the ThreadTimers that a MessageLoop drives. Each pass runs every timer's due tasks on the
 * calling thread, and earliestTimeout gives the soonest due time across all of them.
 */
package com.brivazo.jscore.thread;

import java.util.ArrayList;
import java.util.List;

public class TimerSet
{
	private List<ThreadTimer> timers = new ArrayList<>();

	public void add(ThreadTimer timer)
	{
		this.timers.add(timer);
	}

	public void remove(ThreadTimer timer)
	{
		this.timers.remove(timer);
	}

	public boolean isEmpty()
	{
		return this.timers.isEmpty();
	}

	public void dispatchTasks()
	{
		ThreadTimer timer;
		for (int i = 0; i < this.timers.size(); i++)
		{
			timer = this.timers.get(i);
			timer.adjust();
			while (timer.hasPendingTask())
			{
				// Tasks run in list order, one timer at a time.
				timer.getPendingTask().run();
			}
		}
	}

	public long earliestTimeout()
	{
		long earliestTimeout = Long.MAX_VALUE;
		ThreadTimer timer;
		for (int i = 0; i < this.timers.size(); i++)
		{
			timer = this.timers.get(i);
			if (earliestTimeout > timer.nextTimeout())
			{
				earliestTimeout = timer.nextTimeout();
			}
		}
		// Stays Long.MAX_VALUE when no timer has anything scheduled.
		return earliestTimeout;
	}
}
