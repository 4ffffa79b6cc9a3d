/*
 * Wraps JavaScript callbacks as runnables, schedules them on a ThreadTimer, and maps each one to a
 * numeric id that is used later to cancel it.
 */
package com.brivazo.jscore.thread;

import com.brivazo.jscore.core.GlobalTarget;
import com.brivazo.jscore.core.JSFunction;
import com.brivazo.jscore.core.JSFunctionRunnable;

import java.util.HashMap;
import java.util.Map;

public class TimerRegistry
{
	int nextId = 0;

	Map<Integer, JSFunctionRunnable> runnables = new HashMap<>();

	public int addTimeout(ThreadTimer timer, JSFunction callback, int delay)
	{
		if (callback == null)
		{
			// A null callback gets id -1; real ids start at 1 because nextId is incremented before
			// use.
			return -1;
		}
		// Each callback gets the GlobalTarget instance as its native target before it is wrapped.
		callback.setNativeTarget(GlobalTarget.instance());

		JSFunctionRunnable runnable = new JSFunctionRunnable(callback);
		runnables.put(++nextId, runnable);

		timer.setTimeout(delay, runnable);

		return nextId;
	}

	public void removeTimeout(ThreadTimer timer, int index)
	{
		timer.removeTimer(runnables.get(index));
		runnables.remove(index);
	}

	public int addInterval(ThreadTimer timer, JSFunction callback, int delay)
	{
		if (callback == null)
		{
			return -1;
		}
		callback.setNativeTarget(GlobalTarget.instance());

		JSFunctionRunnable runnable = new JSFunctionRunnable(callback);
		runnables.put(++nextId, runnable);

		timer.setInterval(delay, runnable);

		return nextId;
	}

	public void clear()
	{
		this.runnables.clear();
	}
}
