package com.brivazo.xcore.jsParser;

/**
 * A template expression that cannot be evaluated with the bound data.
 */
public class JSEngineRuntimeException extends Exception {
	public JSEngineRuntimeException(String message) {
		super(message);
	}
}
