/*
 * Adds two text lengths to CssStyle, each settable from a string or a number and left at
 * Integer.MAX_VALUE when unset. A setter marks the layout dirty only when the stored value
 * changes.
 */
package com.brivazo.xcore.css;

/**
 * Style of a text node: CssStyle plus font size and line height, in pixels, unset by default.
 */
public class TextStyle extends CssStyle {
    public int fontSize = Integer.MAX_VALUE;
    public int lineHeight = Integer.MAX_VALUE;

    public void setFontSize(String value) {
        int old = fontSize;
        // An empty string or "undefined" unsets the size; anything else goes to parseLength.
        fontSize = value.equalsIgnoreCase("") || value.equalsIgnoreCase("undefined")
                ? Integer.MAX_VALUE : parseLength(value);
        if (old != fontSize) markLayoutDirty();
    }

    public void setFontSize(float value) {
        int old = fontSize;
        // Numbers are dp scaled by density and rounded, so 14 at density 2.0 gives 28 px; negative
        // or NaN unsets it.
        fontSize = value < 0 || Float.isNaN(value) ? Integer.MAX_VALUE : Math.round(density * value);
        if (old != fontSize) markLayoutDirty();
    }

    public void setLineHeight(String value) {
        int old = lineHeight;
        lineHeight = value.equalsIgnoreCase("") || value.equalsIgnoreCase("undefined")
                ? Integer.MAX_VALUE : parseLength(value);
        if (old != lineHeight) markLayoutDirty();
    }

    public void setLineHeight(float value) {
        int old = lineHeight;
        lineHeight = value < 0 || Float.isNaN(value) ? Integer.MAX_VALUE : Math.round(density * value);
        if (old != lineHeight) markLayoutDirty();
    }

    @Override
    public void copyFrom(CssStyle other) {
        super.copyFrom(other);
        // From a plain CssStyle only the base fields are copied, and this style keeps its own font
        // size and line height.
        if (other instanceof TextStyle) {
            fontSize = ((TextStyle) other).fontSize;
            lineHeight = ((TextStyle) other).lineHeight;
        }
    }
}
