/*
 * Schedules one-shot and repeating tasks in a min-heap ordered by due time, and adjust moves the
 * due tasks into a pending queue. A driver such as TimerSet calls adjust, drains the pending
 * queue, and uses nextTimeout to know how long it may sleep.
 */
package com.brivazo.jscore.thread;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class ThreadTimer
{
	public TimerHeap mTimerHeap = new TimerHeap();

	private Queue<Runnable> mPendingTasks = new LinkedBlockingQueue<Runnable>();

	private List<TimerNode> mNeedLoopNodes = new ArrayList<TimerNode>();

	public void removeTimer(Runnable task)
	{
		// Removes every queued copy of the task, but only the first heap node that holds it.
		while (mPendingTasks.contains(task))
			mPendingTasks.remove(task);
		mTimerHeap.removeTask(task);

	}

	public long nextTimeout()
	{
		if (!mTimerHeap.isEmpty())
		{
			return mTimerHeap.peekTime();
		}
		else
		{
			return Long.MAX_VALUE;
		}
	}

	public void setTimeout(int interval, Runnable task)
	{
		TimerNode node = new TimerNode();
		node.dueTime = System.currentTimeMillis() + interval;
		node.task = task;
		node.repeating = false;
		node.interval = interval;

		mTimerHeap.add(node);
	}

	public void setInterval(int interval, Runnable task)
	{
		TimerNode node = new TimerNode();
		node.dueTime = System.currentTimeMillis() + interval;
		node.task = task;
		node.repeating = true;
		node.interval = interval;

		mTimerHeap.add(node);
	}

	public Runnable getPendingTask()
	{
		return mPendingTasks.poll();
	}

	public boolean hasPendingTask()
	{
		return !mPendingTasks.isEmpty();
	}

	public boolean isEmpty()
	{
		return mTimerHeap.isEmpty() && mPendingTasks.isEmpty();
	}

	public void adjust()
	{
		while (!mTimerHeap.isEmpty())
		{
			if (mTimerHeap.peekTime() <= System.currentTimeMillis())
			{
				TimerNode node = mTimerHeap.pop();
				mPendingTasks.add(node.task);

				// Repeating nodes are set aside and re-added only after the pop loop, so a node
				// that is already due again cannot be popped twice in one pass.
				if (node.repeating)
					mNeedLoopNodes.add(node);
			}
			else
			{
				break;
			}
		}

		//loop the nodes
		for (TimerNode node : mNeedLoopNodes)
		{
			// The next due time counts from the previous one: due 1000 with interval 50 gives
			// 1050, even if adjust ran late.
			node.dueTime += (long) node.interval;
			mTimerHeap.add(node);
		}

		mNeedLoopNodes.clear();
	}

	public void clear()
	{
		mTimerHeap.nodes.clear();
		mPendingTasks.clear();
	}
}
