/*
 * Picks a concrete network task from the request's wanted type when it is constructed, then
 * forwards enqueue, execute, result lookup and cancel to it. Image requests get ImageTask and
 * every other wanted type gets DefaultTask, both built with the same context and request passed to
 * the superclass.
 */
package com.brivazo.xcore.net.callback;

import com.brivazo.xcore.net.NetTask;
import com.brivazo.xcore.net.NetRequest;
import com.brivazo.xcore.net.NetWantedType;
import com.brivazo.xcore.net.ResultCallback;
import com.brivazo.xcore.net.impl.DefaultTask;
import com.brivazo.xcore.net.impl.ImageTask;
import com.brivazo.xcore.ui.CoreContext;

import java.util.concurrent.ExecutionException;

/**
 * Selects the implementation according to the request's wanted type.
 *
 */
public class SelectingNetTask extends NetTask{
	/**
	 * Set once in the constructor; the null checks below make each method a no-op or return null
	 * if it is unset.
	 */
	private NetTask delegate = null;
	public SelectingNetTask(CoreContext activity, NetRequest req) {
		super(activity, req);
		if(req.getWantedType() == NetWantedType.IMAGE){
			delegate = new ImageTask(activity, req);
		}else{
			delegate = new DefaultTask(activity, req);
		}
	}

	@Override
	public void enqueue(ResultCallback callback) {
		if(delegate != null){
			delegate.enqueue(callback);
		}
	}

	@Override
	public <T> T execute() throws InterruptedException, ExecutionException {
		if(delegate != null){
			return delegate.execute();
		}
		return null;
	}

	@Override
	public <T> T getResult() {
		if(delegate != null){
			return delegate.getResult();
		}
		return null;
	}

	@Override
	public void cancel() {
		if(delegate != null){
			delegate.cancel();
		}
	}
}
