package com.brivazo.componentizationframework.core.debug;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Closure the aspect calls to run the real click body of TemplateManagerClickListener.
 */
public class TemplateManagerClickClosure extends AroundClosure {
	public TemplateManagerClickClosure(Object[] state) {
		super(state);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = this.state;
		// The casts must match the state array order built in onClick: listener, view, join point.
		TemplateManagerClickListener.onClickBody((TemplateManagerClickListener) state[0], (View) state[1], (JoinPoint) state[2]);
		return null;
	}
}
