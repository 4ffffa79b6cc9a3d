package com.brivazo.xcore.css;

/**
 * The type attribute of an input: text, password or number.
 */
public enum CSSInputType {
    CSS_INPUT_TEXT,
    CSS_INPUT_PASSWORD,
    CSS_INPUT_NUMBER;

    /** Unknown or missing types give text. */
    public static CSSInputType toValue(String type) {
        if ("password".equalsIgnoreCase(type)) {
            return CSS_INPUT_PASSWORD;
        } else if ("number".equalsIgnoreCase(type)) {
            return CSS_INPUT_NUMBER;
        }
        return CSS_INPUT_TEXT;
    }
}
