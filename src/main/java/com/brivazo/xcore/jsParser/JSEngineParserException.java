package com.brivazo.xcore.jsParser;

/**
 * A template expression that cannot be parsed.
 */
public class JSEngineParserException extends Exception {
	public JSEngineParserException(String message) {
		super(message);
	}
}
