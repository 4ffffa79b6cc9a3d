package com.brivazo.jscore.core;

import java.util.ArrayList;

/**
 * A JS array on the Java side, converted both ways like {@link JSObject}.
 */
public class JSArray extends ArrayList<Object> {
}
