/*
 * Carries the arguments of one click into PageTrackAspect's around advice and, when run, passes
 * them to ValueClickListener.onClickBody.
 */
package com.brivazo.componentizationframework.core.debug;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ValueClickClosure extends AroundClosure {

    public ValueClickClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        // The state array is read by position in the order ValueClickListener.onClick builds it:
        // listener, view, join point. The args passed to run are ignored.
        Object[] state = this.state;
        ValueClickListener.onClickBody((ValueClickListener) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }

}
