package com.brivazo.jscore.core;

import org.mozilla.javascript.Scriptable;

/**
 * The target of a released function: calling the function then does nothing.
 */
public class EmptyTarget extends JSTargetObject {
    private static final EmptyTarget INSTANCE = new EmptyTarget();

    private EmptyTarget() {
        super(0);
    }

    public static EmptyTarget instance() {
        return INSTANCE;
    }

    @Override
    public Scriptable getThis(Scriptable scope) {
        return null;
    }
}
