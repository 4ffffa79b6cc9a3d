/*
 * Abstracts posting a task to a thread and reporting which thread that is.
 */
package com.brivazo.jscore.thread;

public interface Dispatcher
{
	public boolean post(Runnable task);

	public Thread getThread();
}
