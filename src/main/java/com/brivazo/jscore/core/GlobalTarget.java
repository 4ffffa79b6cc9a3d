package com.brivazo.jscore.core;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * Calls a function on the global object of its scope, as timers do.
 */
public class GlobalTarget extends JSTargetObject {
    private static final GlobalTarget INSTANCE = new GlobalTarget();

    private GlobalTarget() {
        super(0);
    }

    public static GlobalTarget instance() {
        return INSTANCE;
    }

    @Override
    public Scriptable getThis(Scriptable scope) {
        return ScriptableObject.getTopLevelScope(scope);
    }
}
