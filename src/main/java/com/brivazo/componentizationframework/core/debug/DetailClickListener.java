/*
 * Handles a tap on one row of the component tree list. It stores the tapped component in
 * ComponentAspect.sCurrentDetailNode and then opens LegoDebugDetailAct. Each click builds an
 * AspectJ join point and reports it through PageTrackAspect.traceViewClick. It then hands the body
 * to aroundWithErrorReport inside a DetailClickClosure, whose run calls onClickBody.
 */
package com.brivazo.componentizationframework.core.debug;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.brivazo.aspect.PageTrackAspect;
import com.brivazo.componentizationframework.core.interfaces.IComponent;

import java.lang.ref.WeakReference;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class DetailClickListener implements View.OnClickListener {
	/**
	 * Built once when the class loads and shared by every instance; onClick combines it with the
	 * per-click listener and view.
	 */
	private static JoinPoint.StaticPart clickJoinPoint;
	final ViewTreeAdapter adapter;
	final IComponent component;

	static {
		preClinit();
	}

	DetailClickListener(ViewTreeAdapter adapter, IComponent component) {
		this.adapter = adapter;
		this.component = component;
	}

	static final void onClickBody(DetailClickListener listener, View view, JoinPoint joinPoint) {
		// The reference is weak, so keeping the tapped component here does not by itself keep it
		// reachable.
		ComponentAspect.sCurrentDetailNode = new WeakReference<>(listener.component);
		Context context = listener.component.getContext().getContext();
		context.startActivity(new Intent(context, LegoDebugDetailAct.class));
	}

	private static void preClinit() {
		Factory factory = new Factory("ViewTreeAdapter.java", DetailClickListener.class);
		clickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.brivazo.componentizationframework.core.debug.ViewTreeAdapter$1", "android.view.View", "v", "", "void"), 110);
	}

	@Override
	public void onClick(View view) {
		JoinPoint joinPoint = Factory.makeJP(clickJoinPoint, this, this, view);
		PageTrackAspect.getInstance().traceViewClick(joinPoint);
		PageTrackAspect aspect = PageTrackAspect.getInstance();
		// The order here must match the indices DetailClickClosure.run reads.
		Object[] state = new Object[]{this, view, joinPoint};
		aspect.aroundWithErrorReport((new DetailClickClosure(state)).linkClosureAndJoinPoint(69648));
	}
}
