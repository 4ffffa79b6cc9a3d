package com.brivazo.jscore.core;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A JS function held from Java, run by the Rhino engine on the calling thread (the JS thread of
 * its runtime). Arguments and the result are converted by that runtime; the
 * listeners of one event all get the same JS event object.
 */
public class JSFunction {
    private static final String ID_KEY = "com.brivazo.jscore.functionId";
    private static final AtomicInteger LAST_ID = new AtomicInteger();

    private final Scriptable scope;
    private final Function function;
    private JSTargetObject target;

    public JSFunction(Scriptable scope, Function function) {
        this.scope = scope;
        this.function = function;
    }

    public Function getFunction() {
        return function;
    }

    /**
     * The object the function is called on; null means the global object, and
     * {@link EmptyTarget} releases the function so that invoke does nothing.
     */
    public void setNativeTarget(JSTargetObject target) {
        this.target = target;
    }

    /**
     * The same number for every JSFunction that holds the same JS function.
     */
    public int jsIdentifier() {
        if (!(function instanceof ScriptableObject)) {
            return System.identityHashCode(function);
        }
        ScriptableObject holder = (ScriptableObject) function;
        synchronized (holder) {
            Integer id = (Integer) holder.getAssociatedValue(ID_KEY);
            if (id == null) {
                id = LAST_ID.incrementAndGet();
                holder.associateValue(ID_KEY, id);
            }
            return id;
        }
    }

    /**
     * Calls the function and returns its result in Java form. A JS error is reported to the
     * runtime's exception handler and gives null.
     */
    public Object invoke(Object... args) {
        if (target instanceof EmptyTarget) {
            return null;
        }
        JSRuntime runtime = JSRuntime.of(scope);
        Context cx = Context.enter();
        try {
            Object[] jsArgs = new Object[args == null ? 0 : args.length];
            for (int i = 0; i < jsArgs.length; i++) {
                jsArgs[i] = runtime == null ? Context.javaToJS(args[i], scope) : runtime.toJS(args[i]);
            }
            Scriptable thisObj = target == null ? null : target.getThis(scope);
            if (thisObj == null) {
                thisObj = ScriptableObject.getTopLevelScope(scope);
            }
            Object result = function.call(cx, scope, thisObj, jsArgs);
            return runtime == null ? result : runtime.toJava(result);
        } catch (RuntimeException e) {
            if (runtime == null) {
                throw e;
            }
            runtime.report(e);
            return null;
        } finally {
            Context.exit();
        }
    }
}
