/*
 * Opens LegoViewTreeAct when the toolbar's component-tree button is tapped. Each click reports a
 * freshly built AspectJ join point to PageTrackAspect.traceViewClick. It then passes the body to
 * aroundWithErrorReport as a ViewTreeClickClosure, whose run calls onClickBody to start the
 * activity from the stored context.
 */
package com.brivazo.componentizationframework.core.debug;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.brivazo.aspect.PageTrackAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class ViewTreeClickListener implements View.OnClickListener {
	private static JoinPoint.StaticPart clickJoinPoint;
	final LogViewManager manager;
	final Context context;

	static {
		preClinit();
	}

	ViewTreeClickListener(LogViewManager manager, Context context) {
		this.manager = manager;
		this.context = context;
	}

	static final void onClickBody(ViewTreeClickListener listener, View view, JoinPoint joinPoint) {
		Intent intent = new Intent(listener.context, LegoViewTreeAct.class);
		// FLAG_ACTIVITY_NEW_TASK is needed because this context is not an Activity, and
		// startActivity would throw without it.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		listener.context.startActivity(intent);
	}

	private static void preClinit() {
		Factory factory = new Factory("LogViewManager.java", ViewTreeClickListener.class);
		// Runs once from the static initializer, so clickJoinPoint is set before any instance
		// handles a click.
		clickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.brivazo.componentizationframework.core.debug.LogViewManager$1", "android.view.View", "v", "", "void"), 61);
	}

	@Override
	public void onClick(View view) {
		// The listener is passed as both this and target of the join point, with the tapped view
		// as its only argument.
		JoinPoint joinPoint = Factory.makeJP(clickJoinPoint, this, this, view);
		PageTrackAspect.getInstance().traceViewClick(joinPoint);
		PageTrackAspect aspect = PageTrackAspect.getInstance();
		// The order here must match the indices ViewTreeClickClosure.run reads.
		Object[] state = new Object[]{this, view, joinPoint};
		aspect.aroundWithErrorReport((new ViewTreeClickClosure(state)).linkClosureAndJoinPoint(69648));
	}
}
