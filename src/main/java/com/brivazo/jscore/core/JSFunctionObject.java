package com.brivazo.jscore.core;

/**
 * A Java object handed to JS as a result, whose {@link JSMethod} methods JS calls on it.
 */
public abstract class JSFunctionObject extends JavaObjectWrap {
}
