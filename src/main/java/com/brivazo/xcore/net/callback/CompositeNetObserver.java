/*
 * Fans each network task event out to a fixed list of observers: a loading indicator, then an
 * error toast, both bound to the same context. Start, end and reset calls reach them in that
 * order.
 */
package com.brivazo.xcore.net.callback;

import com.brivazo.xcore.net.NetObserver;
import com.brivazo.xcore.net.NetTask;
import com.brivazo.xcore.net.impl.LoadingIndicatorObserver;
import com.brivazo.xcore.net.impl.ToastErrorObserver;
import com.brivazo.xcore.ui.CoreContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Forwards every event to all registered observers.
 */
public class CompositeNetObserver implements NetObserver{
	/**
	 * Filled only by the constructor; nothing here adds or removes entries later.
	 */
	private List<NetObserver> observers = new ArrayList<NetObserver>();
	public CompositeNetObserver(CoreContext activity){
		observers.add(new LoadingIndicatorObserver(activity));
		observers.add(new ToastErrorObserver(activity));
	}
	@Override
	public void onTaskStart(NetTask task) {
		for (NetObserver observer : observers) {
			observer.onTaskStart(task);
		}
	}

	@Override
	public void reset() {
		for (NetObserver observer : observers) {
			observer.reset();
		}
	}

	@Override
	public void onTaskEnd(NetTask task) {
		for (NetObserver observer : observers) {
			observer.onTaskEnd(task);
		}
	}
}
