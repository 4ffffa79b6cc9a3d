package com.brivazo.jscore.core;

import org.mozilla.javascript.Scriptable;

import java.util.concurrent.Callable;

/**
 * Points at an element's JS object by its native target, given at once or looked up when needed.
 * Used as an event's target and as the "this" of a call.
 */
public class JSTargetObject {
    private final int nativeTarget;
    private final Callable<Integer> lazyTarget;

    public JSTargetObject(int nativeTarget) {
        this.nativeTarget = nativeTarget;
        this.lazyTarget = null;
    }

    public JSTargetObject(Callable<Integer> lazyTarget) {
        this.nativeTarget = 0;
        this.lazyTarget = lazyTarget;
    }

    public int getNativeTarget() {
        if (lazyTarget == null) {
            return nativeTarget;
        }
        try {
            Integer target = lazyTarget.call();
            return target == null ? 0 : target;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The JS object this target stands for in the runtime of scope, or null when it has none.
     */
    public Scriptable getThis(Scriptable scope) {
        JSRuntime runtime = JSRuntime.of(scope);
        return runtime == null ? null : runtime.getElement(getNativeTarget());
    }
}
