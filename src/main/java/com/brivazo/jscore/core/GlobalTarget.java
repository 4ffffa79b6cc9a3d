package com.brivazo.jscore.core;

import org.mozilla.javascript.Scriptable;

/**
 * Calls a function on the global object of its scope, as timers do.
 */
public class GlobalTarget extends JSTargetObject {
    private static final GlobalTarget INSTANCE = new GlobalTarget();

    public static GlobalTarget instance() {
        return INSTANCE;
    }

    @Override
    public Scriptable getThis(Scriptable scope) {
        return org.mozilla.javascript.ScriptableObject.getTopLevelScope(scope);
    }
}
