/*
 * Holds one scheduled task, its due time in epoch milliseconds and its repeat interval.
 */
package com.brivazo.jscore.thread;

public class TimerNode
{
	public long dueTime;
	public int interval;
	public boolean repeating;
	public Runnable task;
}
