package com.brivazo.jscore.core;

import org.mozilla.javascript.Scriptable;

/**
 * The object a JS function is called on ("this").
 */
public abstract class JSTargetObject {
    public abstract Scriptable getThis(Scriptable scope);
}
