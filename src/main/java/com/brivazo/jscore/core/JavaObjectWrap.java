package com.brivazo.jscore.core;

import org.mozilla.javascript.Scriptable;

import java.lang.reflect.Method;
import java.util.List;

/**
 * A Java object that page JS sees as an object of its own: JS calls its {@link JSMethod} methods
 * by name and reads or writes its {@link JSField} properties. Arguments arrive as the runtime
 * passes them (numbers as Float, strings, booleans, JSFunction, JSObject, JSArray, elements) and
 * are fitted to the parameter types.
 */
public abstract class JavaObjectWrap {

    /** The JS object standing for this one, made by the runtime on first use. */
    Scriptable jsPeer;

    public boolean hasMethod(String method) {
        return Analysis.annotated(getClass()).methods.containsKey(method);
    }

    public boolean hasField(String field) {
        Analysis.Members members = Analysis.annotated(getClass());
        return members.getters.containsKey(field) || members.setters.containsKey(field);
    }

    public Object invoke(String method, Object... args) {
        List<Method> candidates = Analysis.annotated(getClass()).methods.get(method);
        if (candidates == null) {
            throw new IllegalArgumentException(getClass().getSimpleName() + " has no method " + method);
        }
        return Analysis.call(this, candidates, args);
    }

    /** The property's value, or null when it has no getter. */
    public Object getField(String field) {
        Method getter = Analysis.annotated(getClass()).getters.get(field);
        return getter == null ? null : Analysis.call(this, java.util.Collections.singletonList(getter));
    }

    /** Returns false when the property has no setter. */
    public boolean setField(String field, Object value) {
        Method setter = Analysis.annotated(getClass()).setters.get(field);
        if (setter == null) {
            return false;
        }
        Analysis.call(this, java.util.Collections.singletonList(setter), value);
        return true;
    }
}
