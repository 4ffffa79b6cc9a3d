package com.brivazo.jscore.core;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

/**
 * A JS function held from Java, run by the Rhino engine on the calling thread.
 */
public class JSFunction {
    private final Scriptable scope;
    private final Function function;
    private JSTargetObject target;

    public JSFunction(Scriptable scope, Function function) {
        this.scope = scope;
        this.function = function;
    }

    public void setNativeTarget(JSTargetObject target) {
        this.target = target;
    }

    /**
     * Calls the function on its target (the global object when none is set) and returns its
     * result as Rhino gives it.
     */
    public Object invoke(Object... args) {
        Context cx = Context.enter();
        try {
            Scriptable thisObj = target == null ? GlobalTarget.instance().getThis(scope) : target.getThis(scope);
            return function.call(cx, scope, thisObj, args);
        } finally {
            Context.exit();
        }
    }
}
