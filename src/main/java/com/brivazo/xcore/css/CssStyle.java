/*
 * Holds one node's style as pixel lengths, color ints and enumerated properties packed into a
 * single int of bit fields. Each setter accepts CSS-like text or a number, converts it, and
 * compares the result with the old value. Only a real change sets the layout-dirty or paint-dirty
 * flag, which callers read through isDirty and isLayoutDirty and then reset with clearDirty.
 * Numeric input and parsed lengths are scaled by the static density, which is shared by every
 * instance. The measuring helpers clamp a width or height between its minimum, its maximum, and
 * the space taken by padding plus border.
 */
package com.brivazo.xcore.css;

import android.graphics.Color;
import android.text.TextUtils;

import com.ixronex.utils.ScreenUtils;
import com.brivazo.xcore.ui.nodeimpl.util.BackgroundPosition;
import com.brivazo.xcore.ui.nodeimpl.util.BackgroundSize;
import com.brivazo.xcore.ui.nodeimpl.util.NumberParser;
import com.brivazo.xcore.util.ColorParser;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements Cloneable so that clone can use Object.clone. clone then runs copyFrom on the copy,
 * which means every clone starts out layout-dirty.
 */
public class CssStyle implements Cloneable {
    /**
     * Maps a property name to the name of its setter. Some names differ from their setters:
     * "justifyContent" maps to setFlexJustify, "position" to setPositionType and "display" to
     * setDisplayType. Both "visible" and "visibility" map to setVisible. The double-brace
     * initializer builds an anonymous HashMap subclass whose entries stay mutable, because the map
     * is not wrapped.
     */
    public static final Map<String, String> setterNames = new HashMap<String, String>() {{
        put("width", "setWidth");
        put("height", "setHeight");
        put("left", "setLeft");
        put("right", "setRight");
        put("top", "setTop");
        put("bottom", "setBottom");
        put("minWidth", "setMinWidth");
        put("maxWidth", "setMaxWidth");
        put("minHeight", "setMinHeight");
        put("maxHeight", "setMaxHeight");
        put("marginLeft", "setMarginLeft");
        put("marginRight", "setMarginRight");
        put("marginTop", "setMarginTop");
        put("marginBottom", "setMarginBottom");
        put("paddingLeft", "setPaddingLeft");
        put("paddingRight", "setPaddingRight");
        put("paddingTop", "setPaddingTop");
        put("paddingBottom", "setPaddingBottom");
        put("visible", "setVisible");
        put("backgroundColor", "setBackgroundColor");
        put("color", "setColor");
        put("borderWidth", "setBorderWidth");
        put("borderColor", "setBorderColor");
        put("borderRadius", "setBorderRadius");
        put("opacity", "setOpacity");
        put("flex", "setFlex");
        put("flexDirection", "setFlexDirection");
        put("flexWrap", "setFlexWrap");
        put("justifyContent", "setFlexJustify");
        put("alignItems", "setFlexAlignItem");
        put("alignSelf", "setFlexAlignSelf");
        put("position", "setPositionType");
        put("visibility", "setVisible");
        put("fontWeight", "setFontWeight");
        put("fontSize", "setFontSize");
        put("textOverflow", "setTextOverflow");
        put("whiteSpace", "setWhiteSpace");
        put("textAlign", "setTextAlign");
        put("textDecoration", "setTextDecoration");
        put("display", "setDisplayType");
        put("objectFit", "setObjectFit");
        put("zIndex", "setZIndex");
        put("boxShadow", "setBoxShadow");
        put("lineHeight", "setLineHeight");
        put("backgroundImage", "setBackgroundImage");
        put("backgroundRepeat", "setBackgroundRepeat");
        put("backgroundSize", "setBackgroundSize");
        put("backgroundPosition", "setBackgroundPosition");
        put("pointerEvents", "setPointerEvents");
    }};

    /**
     * Lengths here are in pixels after density scaling. reset sets width, height, the four offsets
     * and both maxima to Integer.MAX_VALUE, and the string setters store that same value for "" or
     * "undefined".
     */
    public int width;
    public int height;
    public int left;
    public int right;
    public int top;
    public int bottom;
    public int minWidth;
    public int maxWidth;
    public int minHeight;
    public int maxHeight;
    public int marginLeft;
    public int marginRight;
    public int marginTop;
    public int marginBottom;
    public int paddingLeft;
    public int paddingRight;
    public int paddingTop;
    public int paddingBottom;
    /**
     * Color int taken from ColorParser. reset and an empty string both give 0.
     */
    public int backgroundColor;
    public int borderWidth;
    public int color;
    public int borderRadius;
    /**
     * Alpha from 0 to 255, held in an unsigned 16-bit char. The opacity setters multiply a
     * fraction by 255, and reset sets 255.
     */
    public char opacity;
    public int flex;
    public int zIndex;
    /**
     * Four entries: three values read by NumberParser, followed by a color int. The field is null
     * when there is no shadow.
     */
    public int[] boxShadow;
    /**
     * Holds the URL with any url(...) wrapper and its quotes removed by setBackgroundImage.
     */
    public String backgroundImage;
    public BackgroundSize backgroundSize;
    public BackgroundPosition backgroundPosition;
    /**
     * The style a list cell takes over from the node it wraps (see CSSCellItemNode).
     */
    public CssStyle sharedStyle;

    // Enumerated and boolean style properties packed into bit fields (see the *_MASK constants).
    private int styleFlags;
    /**
     * Set by the setters that affect layout, and also by copyFrom and reset. Only clearDirty
     * lowers it.
     */
    private boolean layoutDirty;
    private boolean paintDirty;

    /**
     * reset fills in the defaults and marks layout dirty, so a new style reports isDirty() as true
     * until clearDirty is called.
     */
    public CssStyle() {
        reset();
    }

    /**
     * Copies the numeric fields and styleFlags only. backgroundImage, backgroundSize,
     * backgroundPosition, sharedStyle and the dirty flags are left as they were. The boxShadow
     * array is assigned by reference, so both styles hold the same array until either setBoxShadow
     * replaces it.
     */
    public void copyFrom(CssStyle other) {
        this.width = other.width;
        this.height = other.height;
        this.left = other.left;
        this.right = other.right;
        this.top = other.top;
        this.bottom = other.bottom;
        this.maxWidth = other.maxWidth;
        this.maxHeight = other.maxHeight;

        this.marginLeft = other.marginLeft;
        this.marginRight = other.marginRight;
        this.marginTop = other.marginTop;
        this.marginBottom = other.marginBottom;

        this.paddingLeft = other.paddingLeft;
        this.paddingRight = other.paddingRight;
        this.paddingTop = other.paddingTop;
        this.paddingBottom = other.paddingBottom;

        this.minWidth = other.minWidth;
        this.minHeight = other.minHeight;
        this.backgroundColor = other.backgroundColor;
        this.borderWidth = other.borderWidth;
        this.color = other.color;
        this.borderRadius = other.borderRadius;
        this.opacity = other.opacity;
        this.flex = other.flex;
        this.zIndex = other.zIndex;
        this.boxShadow = other.boxShadow;

        this.styleFlags = other.styleFlags;

        // Marks layout dirty without checking whether any value changed.
        markLayoutDirty();
    }

    /**
     * Restores numeric defaults and flags. backgroundImage, backgroundSize and backgroundPosition
     * are left untouched.
     */
    void reset() {
        // Reads the static defaultStyleFlags at call time, so a change to that field applies to
        // every later reset.
        styleFlags = defaultStyleFlags;

        // MAX_VALUE stands for "not set" on sizes, offsets and maxima, while minima, margins and
        // padding start at 0. clampWidth and clampHeight rely on this: a maximum of MAX_VALUE
        // never lowers a value, and a minimum of 0 never raises a non-negative one.
        width = Integer.MAX_VALUE;
        height = Integer.MAX_VALUE;
        left = Integer.MAX_VALUE;
        right = Integer.MAX_VALUE;
        top = Integer.MAX_VALUE;
        bottom = Integer.MAX_VALUE;
        maxWidth = Integer.MAX_VALUE;
        maxHeight = Integer.MAX_VALUE;

        minWidth = 0;
        minHeight = 0;

        marginLeft = 0;
        marginRight = 0;
        marginTop = 0;
        marginBottom = 0;

        paddingLeft = 0;
        paddingRight = 0;
        paddingTop = 0;
        paddingBottom = 0;

        backgroundColor = 0;
        borderWidth = 0;
        // The default text color is black, but setColor("") stores 0 rather than this value.
        color = Color.BLACK;
        borderRadius = 0;
        opacity = 255;
        flex = 0;
        zIndex = 0;

        boxShadow = null;

        markLayoutDirty();
    }

    /**
     * Static and not final, so all instances share it and it can be reassigned.
     */
    static int defaultStyleFlags = 27487381;

    /**
     * "" and "undefined" are matched without regard to case and give MAX_VALUE. Other text goes to
     * parseLength, so unparsable text also ends up as MAX_VALUE. Passing null throws
     * NullPointerException at the first equalsIgnoreCase.
     */
    public void setWidth(String value) {
        int oldWidth = width;
        if (value.equalsIgnoreCase("") || value.equalsIgnoreCase("undefined")) {
            width = Integer.MAX_VALUE;
        } else {
            width = parseLength(value);
        }
        // The flag is raised only when the stored pixel value changes. For example, "10" and
        // "10px" give the same result, so setting one after the other does not mark anything
        // dirty.
        if (oldWidth != width) markLayoutDirty();
    }

    /**
     * Negative or NaN input gives MAX_VALUE. Otherwise the value is density times the input,
     * rounded: with density 3, 10.5 gives 31.5, which rounds to 32. Positive infinity also gives
     * MAX_VALUE, because Math.round saturates.
     */
    public void setWidth(float value) {
        int oldWidth = width;
        if (value < 0 || Double.isNaN(value)) {
            width = Integer.MAX_VALUE;
        } else {
            width = Math.round(density * value);
        }
        if (oldWidth != width) markLayoutDirty();
    }

    /**
     * Same rules as setWidth(String), applied to height.
     */
    public void setHeight(String value) {
        int oldHeight = height;
        if (value.equalsIgnoreCase("") || value.equalsIgnoreCase("undefined")) {
            height = Integer.MAX_VALUE;
        } else {
            height = parseLength(value);
        }
        if (oldHeight != height) markLayoutDirty();
    }

    /**
     * Same rules as setWidth(float): at density 2, 7.3 becomes 14.6 and rounds to 15, while -1
     * gives MAX_VALUE.
     */
    public void setHeight(float value) {
        int oldHeight = height;
        if (value < 0 || Double.isNaN(value)) {
            height = Integer.MAX_VALUE;
        } else {
            height = Math.round(density * value);
        }
        if (oldHeight != height) markLayoutDirty();
    }

    /**
     * Offset setters share the text rules of the size setters, so "" and "undefined" both give
     * MAX_VALUE.
     */
    public void setLeft(String value) {
        int oldLeft = left;
        if (value.equalsIgnoreCase("") || value.equalsIgnoreCase("undefined")) {
            left = Integer.MAX_VALUE;
        } else {
            left = parseLength(value);
        }
        if (oldLeft != left) markLayoutDirty();
    }

    /**
     * Unlike the size setters, negative offsets are kept: -4 at density 2 stores -8. Only NaN
     * gives MAX_VALUE.
     */
    public void setLeft(float value) {
        int oldLeft = left;
        if (Double.isNaN(value)) {
            left = Integer.MAX_VALUE;
        } else {
            left = Math.round(density * value);
        }
        if (oldLeft != left) markLayoutDirty();
    }

    public void setRight(String value) {
        int oldRight = right;
        if (value.equalsIgnoreCase("") || value.equalsIgnoreCase("undefined")) {
            right = Integer.MAX_VALUE;
        } else {
            right = parseLength(value);
        }
        if (oldRight != right) markLayoutDirty();
    }

    /**
     * Same rules as setLeft(float): negative values are scaled, and NaN gives MAX_VALUE.
     */
    public void setRight(float value) {
        int oldRight = right;
        if (Double.isNaN(value)) {
            right = Integer.MAX_VALUE;
        } else {
            right = Math.round(density * value);
        }
        if (oldRight != right) markLayoutDirty();
    }

    public void setTop(String value) {
        int oldTop = top;
        if (value.equalsIgnoreCase("") || value.equalsIgnoreCase("undefined")) {
            top = Integer.MAX_VALUE;
        } else {
            top = parseLength(value);
        }
        if (oldTop != top) markLayoutDirty();
    }

    /**
     * Same rules as setLeft(float).
     */
    public void setTop(float value) {
        int oldTop = top;
        if (Double.isNaN(value)) {
            top = Integer.MAX_VALUE;
        } else {
            top = Math.round(density * value);
        }
        if (oldTop != top) markLayoutDirty();
    }

    public void setBottom(String value) {
        int oldBottom = bottom;
        if (value.equalsIgnoreCase("") || value.equalsIgnoreCase("undefined")) {
            bottom = Integer.MAX_VALUE;
        } else {
            bottom = parseLength(value);
        }
        if (oldBottom != bottom) markLayoutDirty();
    }

    /**
     * Same rules as setLeft(float).
     */
    public void setBottom(float value) {
        int oldBottom = bottom;
        if (Double.isNaN(value)) {
            bottom = Integer.MAX_VALUE;
        } else {
            bottom = Math.round(density * value);
        }
        if (oldBottom != bottom) markLayoutDirty();
    }

    /**
     * When unset, maxWidth stays at MAX_VALUE, so clampWidth's upper bound has no effect.
     */
    public void setMaxWidth(String value) {
        int oldMaxWidth = maxWidth;
        if (value.equalsIgnoreCase("") || value.equalsIgnoreCase("undefined")) {
            maxWidth = Integer.MAX_VALUE;
        } else {
            maxWidth = parseLength(value);
        }
        if (oldMaxWidth != maxWidth) markLayoutDirty();
    }

    /**
     * Negative or NaN input removes the limit by restoring MAX_VALUE, instead of clamping to 0.
     */
    public void setMaxWidth(float value) {
        int oldMaxWidth = maxWidth;
        if (value < 0 || Double.isNaN(value)) {
            maxWidth = Integer.MAX_VALUE;
        } else {
            maxWidth = Math.round(density * value);
        }
        if (oldMaxWidth != maxWidth) markLayoutDirty();
    }

    /**
     * The unset value for a minimum is 0, not MAX_VALUE, so clearing it lets clampWidth go down to
     * the padding-plus-border floor.
     */
    public void setMinWidth(String value) {
        int oldMinWidth = minWidth;
        if (value.equalsIgnoreCase("") || value.equalsIgnoreCase("undefined")) {
            minWidth = 0;
        } else {
            minWidth = parseLength(value);
        }
        if (oldMinWidth != minWidth) markLayoutDirty();
    }

    /**
     * Negative or NaN input resets the minimum to 0.
     */
    public void setMinWidth(float value) {
        int oldMinWidth = minWidth;
        if (value < 0 || Double.isNaN(value)) {
            minWidth = 0;
        } else {
            minWidth = Math.round(density * value);
        }
        if (oldMinWidth != minWidth) markLayoutDirty();
    }

    /**
     * Same rules as setMaxWidth(String), applied to height.
     */
    public void setMaxHeight(String value) {
        int oldMaxHeight = maxHeight;
        if (value.equalsIgnoreCase("") || value.equalsIgnoreCase("undefined")) {
            maxHeight = Integer.MAX_VALUE;
        } else {
            maxHeight = parseLength(value);
        }
        if (oldMaxHeight != maxHeight) markLayoutDirty();
    }

    public void setMaxHeight(float value) {
        int oldMaxHeight = maxHeight;
        if (value < 0 || Double.isNaN(value)) {
            maxHeight = Integer.MAX_VALUE;
        } else {
            maxHeight = Math.round(density * value);
        }
        if (oldMaxHeight != maxHeight) markLayoutDirty();
    }

    /**
     * Same rules as setMinWidth(String), applied to height.
     */
    public void setMinHeight(String value) {
        int oldMinHeight = minHeight;
        if (value.equalsIgnoreCase("") || value.equalsIgnoreCase("undefined")) {
            minHeight = 0;
        } else {
            minHeight = parseLength(value);
        }
        if (oldMinHeight != minHeight) markLayoutDirty();
    }

    public void setMinHeight(float value) {
        int oldMinHeight = minHeight;
        if (value < 0 || Double.isNaN(value)) {
            minHeight = 0;
        } else {
            minHeight = Math.round(density * value);
        }
        if (oldMinHeight != minHeight) markLayoutDirty();
    }

    /**
     * Margins reset to 0 rather than MAX_VALUE when given "" or "undefined".
     */
    public void setMarginLeft(String value) {
        int oldMarginLeft = marginLeft;
        if (value.equalsIgnoreCase("") || value.equalsIgnoreCase("undefined")) {
            marginLeft = 0;
        } else {
            marginLeft = parseLength(value);
        }
        if (oldMarginLeft != marginLeft) markLayoutDirty();
    }

    /**
     * Negative margins are kept (-5 at density 3 stores -15). Only NaN resets the margin to 0.
     */
    public void setMarginLeft(float value) {
        int oldMarginLeft = marginLeft;
        if (Double.isNaN(value)) {
            marginLeft = 0;
        } else {
            marginLeft = Math.round(density * value);
        }
        if (oldMarginLeft != marginLeft) markLayoutDirty();
    }

    public void setMarginRight(String value) {
        int oldMarginRight = marginRight;
        if (value.equalsIgnoreCase("") || value.equalsIgnoreCase("undefined")) {
            marginRight = 0;
        } else {
            marginRight = parseLength(value);
        }
        if (oldMarginRight != marginRight) markLayoutDirty();
    }

    /**
     * Same rules as setMarginLeft(float).
     */
    public void setMarginRight(float value) {
        int oldMarginRight = marginRight;
        if (Double.isNaN(value)) {
            marginRight = 0;
        } else {
            marginRight = Math.round(density * value);
        }
        if (oldMarginRight != marginRight) markLayoutDirty();
    }

    public void setMarginTop(String value) {
        int oldMarginTop = marginTop;
        if (value.equalsIgnoreCase("") || value.equalsIgnoreCase("undefined")) {
            marginTop = 0;
        } else {
            marginTop = parseLength(value);
        }
        if (oldMarginTop != marginTop) markLayoutDirty();
    }

    /**
     * Same rules as setMarginLeft(float).
     */
    public void setMarginTop(float value) {
        int oldMarginTop = marginTop;
        if (Double.isNaN(value)) {
            marginTop = 0;
        } else {
            marginTop = Math.round(density * value);
        }
        if (oldMarginTop != marginTop) markLayoutDirty();
    }

    public void setMarginBottom(String value) {
        int oldMarginBottom = marginBottom;
        if (value.equalsIgnoreCase("") || value.equalsIgnoreCase("undefined")) {
            marginBottom = 0;
        } else {
            marginBottom = parseLength(value);
        }
        if (oldMarginBottom != marginBottom) markLayoutDirty();
    }

    /**
     * Same rules as setMarginLeft(float).
     */
    public void setMarginBottom(float value) {
        int oldMarginBottom = marginBottom;
        if (Double.isNaN(value)) {
            marginBottom = 0;
        } else {
            marginBottom = Math.round(density * value);
        }
        if (oldMarginBottom != marginBottom) markLayoutDirty();
    }

    /**
     * Padding takes part in clampWidth's floor, so a change here marks layout dirty.
     */
    public void setPaddingLeft(String value) {
        int oldPaddingLeft = paddingLeft;
        if (value.equalsIgnoreCase("") || value.equalsIgnoreCase("undefined")) {
            paddingLeft = 0;
        } else {
            paddingLeft = parseLength(value);
        }
        if (oldPaddingLeft != paddingLeft) markLayoutDirty();
    }

    /**
     * Unlike margins, negative padding is treated like NaN and stored as 0.
     */
    public void setPaddingLeft(float value) {
        int oldPaddingLeft = paddingLeft;
        if (value < 0 || Double.isNaN(value)) {
            paddingLeft = 0;
        } else {
            paddingLeft = Math.round(density * value);
        }
        if (oldPaddingLeft != paddingLeft) markLayoutDirty();
    }

    public void setPaddingRight(String value) {
        int oldPaddingRight = paddingRight;
        if (value.equalsIgnoreCase("") || value.equalsIgnoreCase("undefined")) {
            paddingRight = 0;
        } else {
            paddingRight = parseLength(value);
        }
        if (oldPaddingRight != paddingRight) markLayoutDirty();
    }

    /**
     * Same rules as setPaddingLeft(float).
     */
    public void setPaddingRight(float value) {
        int oldPaddingRight = paddingRight;
        if (value < 0 || Double.isNaN(value)) {
            paddingRight = 0;
        } else {
            paddingRight = Math.round(density * value);
        }
        if (oldPaddingRight != paddingRight) markLayoutDirty();
    }


    public void setPaddingTop(String value) {
        int oldPaddingTop = paddingTop;
        if (value.equalsIgnoreCase("") || value.equalsIgnoreCase("undefined")) {
            paddingTop = 0;
        } else {
            paddingTop = parseLength(value);
        }
        if (oldPaddingTop != paddingTop) markLayoutDirty();
    }

    /**
     * Same rules as setPaddingLeft(float).
     */
    public void setPaddingTop(float value) {
        int oldPaddingTop = paddingTop;
        if (value < 0 || Double.isNaN(value)) {
            paddingTop = 0;
        } else {
            paddingTop = Math.round(density * value);
        }
        if (oldPaddingTop != paddingTop) markLayoutDirty();
    }


    public void setPaddingBottom(String value) {
        int oldPaddingBottom = paddingBottom;
        if (value.equalsIgnoreCase("") || value.equalsIgnoreCase("undefined")) {
            paddingBottom = 0;
        } else {
            paddingBottom = parseLength(value);
        }
        if (oldPaddingBottom != paddingBottom) markLayoutDirty();
    }

    /**
     * Same rules as setPaddingLeft(float).
     */
    public void setPaddingBottom(float value) {
        int oldPaddingBottom = paddingBottom;
        if (value < 0 || Double.isNaN(value)) {
            paddingBottom = 0;
        } else {
            paddingBottom = Math.round(density * value);
        }
        if (oldPaddingBottom != paddingBottom) markLayoutDirty();
    }

    /**
     * Uses bit 0: "visible" sets it and "hidden" clears it, and any other string leaves styleFlags
     * unchanged. A change marks only paint dirty, not layout.
     */
    public void setVisible(String value) {
        int oldStyleFlags = styleFlags;
        if (value.equalsIgnoreCase("visible")) {
            styleFlags = (styleFlags | 0x1);
        } else if (value.equalsIgnoreCase("hidden")) {
            styleFlags = (styleFlags & 0xfffffffe);
        }
        if ((styleFlags ^ oldStyleFlags) != 0) {
            markPaintDirty();
        }
    }

    /**
     * Returns 1 when visible and 0 when hidden.
     */
    public int getVisible() {
        return styleFlags & VISIBLE_MASK;
    }

    /**
     * Only the empty string gives 0. Any other text, including "undefined", is passed to
     * ColorParser. A change marks paint dirty.
     */
    public void setBackgroundColor(String color) {
        int oldColor = backgroundColor;
        if (color.equalsIgnoreCase("")) {
            backgroundColor = 0;
        } else {
            backgroundColor = ColorParser.parseColor(color);
        }
        if (oldColor != backgroundColor) {
            markPaintDirty();
        }
    }

    /**
     * borderWidth is counted twice in the clamp floors, so a change here marks layout dirty rather
     * than paint dirty.
     */
    public void setBorderWidth(String value) {
        int oldBorderWidth = borderWidth;
        if (value.equalsIgnoreCase("") || value.equalsIgnoreCase("undefined")) {
            borderWidth = 0;
        } else {
            borderWidth = parseLength(value);
        }
        if (oldBorderWidth != borderWidth) markLayoutDirty();
    }

    public void setBorderWidth(float value) {
        int oldBorderWidth = borderWidth;
        if (value < 0 || Double.isNaN(value)) {
            borderWidth = 0;
        } else {
            borderWidth = Math.round(density * value);
        }
        if (oldBorderWidth != borderWidth) markLayoutDirty();
    }

    /**
     * "" and "undefined" store 0, not the black that reset uses.
     */
    public void setColor(String color) {
        int oldColor = this.color;
        if (color.equalsIgnoreCase("") || color.equalsIgnoreCase("undefined")) {
            this.color = 0;
        } else {
            this.color = ColorParser.parseColor(color);
        }
        if (oldColor != this.color) markPaintDirty();
    }

    /**
     * The radius affects only drawing, so a change marks paint dirty and not layout dirty.
     */
    public void setBorderRadius(String value) {
        int oldBorderRadius = borderRadius;
        if (value.equalsIgnoreCase("") || value.equalsIgnoreCase("undefined")) {
            borderRadius = 0;
        } else {
            borderRadius = parseLength(value);
        }
        if (oldBorderRadius != borderRadius) markPaintDirty();
    }

    public void setBorderRadius(float value) {
        int oldBorderRadius = borderRadius;
        if (value < 0 || Double.isNaN(value)) {
            borderRadius = 0;
        } else {
            borderRadius = Math.round(density * value);
        }
        if (oldBorderRadius != borderRadius) markPaintDirty();
    }

    /**
     * Parses the text with Double.valueOf, multiplies by 255 and truncates to char: "0.5" gives
     * 127.5 and stores 127. Text that is not a number throws NumberFormatException, which this
     * method does not catch.
     */
    public void setOpacity(String alpha) {
        char oldOpacity = opacity;
        if (alpha.equalsIgnoreCase("") || alpha.equalsIgnoreCase("undefined")) {
            opacity = 0xff;
        } else {
            opacity = (char) (255 * Double.valueOf(alpha));
        }
        if (oldOpacity != opacity) {
            markPaintDirty();
        }
    }

    /**
     * Negative or NaN input restores full opacity (255). Otherwise the cast truncates: 0.2 gives
     * 51.
     */
    public void setOpacity(float alpha) {
        char oldOpacity = opacity;
        if (alpha < 0 || Double.isNaN(alpha)) {
            opacity = 0xff;
        } else {
            opacity = (char) (255 * alpha);
        }
        if (oldOpacity != opacity) {
            markPaintDirty();
        }
    }

    /**
     * Integer.valueOf accepts only whole numbers, so "2" stores 2, while "1.5" throws
     * NumberFormatException to the caller.
     */
    public void setFlex(String flex) {
        int oldFlex = this.flex;
        if (flex.equalsIgnoreCase("") || flex.equalsIgnoreCase("undefined")) {
            this.flex = 0;
        } else {
            this.flex = Integer.valueOf(flex).intValue();
        }
        if (oldFlex != this.flex) markLayoutDirty();
    }

    /**
     * Zero, negative and NaN all give 0. Positive values are truncated, so 2.9 gives 2.
     */
    public void setFlex(double flex) {
        int oldFlex = this.flex;
        if (flex <= 0 || Double.isNaN(flex)) {
            this.flex = 0;
        } else {
            this.flex = (int) flex;
        }
        if (oldFlex != this.flex) markLayoutDirty();
    }

    /**
     * The string path keeps negative values ("-1" stores -1), while the float overload maps
     * anything at or below 0 to 0. Widening an int to double is exact, so the change test still
     * works.
     */
    public void setZIndex(String zIndex) {
        double oldZIndex = this.zIndex;
        if (zIndex.equalsIgnoreCase("") || zIndex.equalsIgnoreCase("undefined")) {
            this.zIndex = 0;
        } else {
            this.zIndex = Integer.valueOf(zIndex).intValue();
        }
        if (oldZIndex != this.zIndex) markPaintDirty();
    }

    /**
     * Values at or below 0, and NaN, give 0. Positive values are truncated, so 3.7 gives 3. A
     * change marks paint dirty.
     */
    public void setZIndex(float zIndex) {
        double oldZIndex = this.zIndex;
        if (zIndex <= 0 || Double.isNaN(zIndex)) {
            this.zIndex = 0;
        } else {
            this.zIndex = (int) zIndex;
        }
        if (oldZIndex != this.zIndex) markPaintDirty();
    }

    /**
     * Flex direction lives in bits 1–2 (mask 0x6). "column" writes 0, while "row" and any other
     * string write 0x4. The AND with 0xfffffff9 first clears the old direction, so only the new
     * code remains.
     */
    public void setFlexDirection(String value) {
        int oldStyleFlags = styleFlags;
        if (value.equalsIgnoreCase("column")) {
            styleFlags = (styleFlags & 0xfffffff9) | 0x0;
        } else if (value.equalsIgnoreCase("row")) {
            styleFlags = (styleFlags & 0xfffffff9) | 0x4;
        } else {
            styleFlags = (styleFlags & 0xfffffff9) | 0x4;
        }
        if (oldStyleFlags != styleFlags) markLayoutDirty();
    }

    /**
     * The value is ORed in without masking, so the caller must pass a code already in position
     * within 0x6, such as 0x4 for row.
     */
    public void setFlexDirection(int value) {
        int oldStyleFlags = styleFlags;
        styleFlags = (styleFlags & FLEX_DIRECTION_MASK_REVERSE) | value;
        if (oldStyleFlags != styleFlags) markLayoutDirty();
    }

    /**
     * Returns the bits in place without shifting them, so row reads as 4 and column as 0.
     */
    public int getFlexDirection() {
        return styleFlags & FLEX_DIRECTION_MASK;
    }

    /**
     * Uses bit 3: "wrap" sets it and "nowrap" clears it. Other strings leave the flags unchanged.
     */
    public void setFlexWrap(String value) {
        int oldStyleFlags = styleFlags;
        if (value.equalsIgnoreCase("wrap")) {
            styleFlags = (styleFlags | 0x8);
        } else if (value.equalsIgnoreCase("nowrap")) {
            styleFlags = (styleFlags & 0xfffffff7);
        }
        if ((styleFlags ^ oldStyleFlags) != 0) {
            markLayoutDirty();
        }
    }

    public int getFlexWrap() {
        return styleFlags & FLEX_WRAP_MASK;
    }


    /**
     * Uses bits 4–6 (mask 0x70). flex-start is 0x10, center 0x20, flex-end 0x30, space-between
     * 0x40 and space-around 0x50, and unknown text falls back to 0x10. For example, flags 0x35
     * with "center" become 0x35 & 0xffffff8f = 0x05, then 0x05 | 0x20 = 0x25.
     */
    public void setFlexJustify(String value) {
        int oldStyleFlags = styleFlags;
        if (value.equalsIgnoreCase("flex-start")) {
            styleFlags = (styleFlags & 0xffffff8f) | 0x10;
        } else if (value.equalsIgnoreCase("center")) {
            styleFlags = (styleFlags & 0xffffff8f) | 0x20;
        } else if (value.equalsIgnoreCase("flex-end")) {
            styleFlags = (styleFlags & 0xffffff8f) | 0x30;
        } else if (value.equalsIgnoreCase("space-between")) {
            styleFlags = (styleFlags & 0xffffff8f) | 0x40;
        } else if (value.equalsIgnoreCase("space-around")) {
            styleFlags = (styleFlags & 0xffffff8f) | 0x50;
        } else {
            styleFlags = (styleFlags & 0xffffff8f) | 0x10;
        }
        if (oldStyleFlags != styleFlags) markLayoutDirty();
    }

    public int getFlexJustify() {
        return styleFlags & FLEX_JUSTIFY_MASK;
    }

    /**
     * Uses bits 8–10 (mask 0x700). flex-start is 0x100, center 0x200, flex-end 0x300 and stretch
     * 0x400. Any other string stores 0x500, a code not shared with any of the named values.
     */
    public void setFlexAlignItem(String value) {
        int oldStyleFlags = styleFlags;
        if (value.equalsIgnoreCase("flex-start")) {
            styleFlags = (styleFlags & 0xFFFFF8FF) | 0x100;
        } else if (value.equalsIgnoreCase("center")) {
            styleFlags = (styleFlags & 0xFFFFF8FF) | 0x200;
        } else if (value.equalsIgnoreCase("flex-end")) {
            styleFlags = (styleFlags & 0xFFFFF8FF) | 0x300;
        } else if (value.equalsIgnoreCase("stretch")) {
            styleFlags = (styleFlags & 0xFFFFF8FF) | 0x400;
        } else {
            styleFlags = (styleFlags & 0xFFFFF8FF) | 0x500;
        }
        if (oldStyleFlags != styleFlags) markLayoutDirty();
    }

    public int getFlexAlignItem() {
        return styleFlags & FLEX_ALIGN_ITEM_MASK;
    }

    /**
     * Uses bits 11–13 (mask 0x3800). flex-start is 0x800, center 0x1000, flex-end 0x1800 and
     * stretch 0x2000. Unrecognized text stores 0x2800.
     */
    public void setFlexAlignSelf(String value) {
        int oldStyleFlags = styleFlags;
        if (value.equalsIgnoreCase("flex-start")) {
            styleFlags = (styleFlags & 0xFFFFC7FF) | 0x800;
        } else if (value.equalsIgnoreCase("center")) {
            styleFlags = (styleFlags & 0xFFFFC7FF) | 0x1000;
        } else if (value.equalsIgnoreCase("flex-end")) {
            styleFlags = (styleFlags & 0xFFFFC7FF) | 0x1800;
        } else if (value.equalsIgnoreCase("stretch")) {
            styleFlags = (styleFlags & 0xFFFFC7FF) | 0x2000;
        } else {
            styleFlags = (styleFlags & 0xFFFFC7FF) | 0x2800;
        }
        if (oldStyleFlags != styleFlags) markLayoutDirty();
    }

    public int getFlexAlignSelf() {
        return styleFlags & FLEX_ALIGN_SELF_MASK;
    }

    /**
     * Uses bits 14–15 (mask 0xC000). relative is 0x4000, absolute 0x8000 and fixed 0xC000, and any
     * other string falls back to relative.
     */
    public void setPositionType(String value) {
        int oldStyleFlags = styleFlags;
        if (value.equalsIgnoreCase("absolute")) {
            styleFlags = (styleFlags & 0xFFFF3FFF) | 0x8000;
        } else if (value.equalsIgnoreCase("relative")) {
            styleFlags = (styleFlags & 0xFFFF3FFF) | 0x4000;
        } else if (value.equalsIgnoreCase("fixed")) {
            styleFlags = (styleFlags & 0xFFFF3FFF) | 0xC000;
        } else {
            styleFlags = (styleFlags & 0xFFFF3FFF) | 0x4000;
        }
        if (oldStyleFlags != styleFlags) markLayoutDirty();
    }

    public int getPositionType() {
        return styleFlags & POSITION_TYPE_MASK;
    }

    /**
     * Uses bit 7: only "none" clears it, and "flex" or any other text sets it. A change marks
     * layout dirty.
     */
    public void setDisplayType(String value) {
        int oldStyleFlags = styleFlags;
        if (value.equalsIgnoreCase("flex")) {
            styleFlags = (styleFlags | 0x80);
        } else if (value.equalsIgnoreCase("none")) {
            styleFlags = (styleFlags & 0xffffff7f);
        } else {
            styleFlags = (styleFlags | 0x80);
        }
        if ((styleFlags ^ oldStyleFlags) != 0) {
            markLayoutDirty();
        }
    }

    public int getDisplayType() {
        return styleFlags & DISPLAY_TYPE_MASK;
    }

    /**
     * Uses bit 18 (0x40000): "bold" sets it, and every other string clears it.
     */
    public void setFontWeight(String value) {
        int oldStyleFlags = styleFlags;
        if (value.equalsIgnoreCase("bold")) {
            styleFlags = (styleFlags | 0x40000);
        } else if (value.equalsIgnoreCase("normal")) {
            styleFlags = (styleFlags & 0xfffbffff);
        } else {
            styleFlags = (styleFlags & 0xfffbffff);
        }
        if ((styleFlags ^ oldStyleFlags) != 0) {
            markLayoutDirty();
        }
    }

    public int getFontWeight() {
        return styleFlags & FONT_WEIGHT_MASK;
    }

    /**
     * Uses bits 21–22 (mask 0x600000). left is 0x200000, right 0x400000 and center 0x600000, and
     * unknown text falls back to left.
     */
    public void setTextAlign(String value) {
        int oldStyleFlags = styleFlags;
        if (value.equalsIgnoreCase("left")) {
            styleFlags = (styleFlags & 0xFF9FFFFF) | 0x200000;
        } else if (value.equalsIgnoreCase("right")) {
            styleFlags = (styleFlags & 0xFF9FFFFF) | 0x400000;
        } else if (value.equalsIgnoreCase("center")) {
            styleFlags = (styleFlags & 0xFF9FFFFF) | 0x600000;
        } else {
            styleFlags = (styleFlags & 0xFF9FFFFF) | 0x200000;
        }
        if (oldStyleFlags != styleFlags) markLayoutDirty();
    }

    public int getTextAlign() {
        return styleFlags & TEXT_ALIGN_MASK;
    }

    /**
     * Uses bit 20 (0x100000): only "nowrap" sets it, and any other string clears it.
     */
    public void setWhiteSpace(String value) {
        int oldStyleFlags = styleFlags;
        if (value.equalsIgnoreCase("nowrap")) {
            styleFlags = (styleFlags | 0x100000);
        } else {
            styleFlags = (styleFlags & 0xFFEFFFFF);
        }
        if ((styleFlags ^ oldStyleFlags) != 0) {
            markLayoutDirty();
        }
    }

    public int getWhiteSpace() {
        return styleFlags & WHITE_SPACE_MASK;
    }

    /**
     * Uses bit 19 (0x80000): only "ellipsis" sets it, and anything else clears it.
     */
    public void setTextOverflow(String value) {
        int oldStyleFlags = styleFlags;
        if (value.equalsIgnoreCase("ellipsis")) {
            styleFlags = (styleFlags | 0x80000);
        } else {
            styleFlags = (styleFlags & 0xFFF7FFFF);
        }

        if ((styleFlags ^ oldStyleFlags) != 0) {
            markLayoutDirty();
        }
    }

    public int getTextOverflow() {
        return styleFlags & TEXT_OVERFLOW_MASK;
    }

    /**
     * Uses bits 16–17 (mask 0x30000). line-through is 0x10000 and underline 0x20000, and any other
     * text stores 0x30000.
     */
    public void setTextDecoration(String value) {
        int oldStyleFlags = styleFlags;
        if (value.equalsIgnoreCase("line-through")) {
            styleFlags = (styleFlags & 0xFFFCFFFF) | 0x10000;
        } else if (value.equalsIgnoreCase("underline")) {
            styleFlags = (styleFlags & 0xFFFCFFFF) | 0x20000;
        } else {
            styleFlags = (styleFlags & 0xFFFCFFFF) | 0x30000;
        }
        if (oldStyleFlags != styleFlags) markLayoutDirty();
    }

    public int getTextDecoration() {
        return styleFlags & TEXT_DECORATION_MASK;
    }

    /**
     * Uses bits 23–24 (mask 0x1800000). fill is 0x800000 and contain 0x1000000, while cover and
     * unrecognized text both store 0x1800000. A change marks paint dirty.
     */
    public void setObjectFit(String value) {
        int oldStyleFlags = styleFlags;

        if (value.equalsIgnoreCase("fill")) {
            styleFlags = (styleFlags & 0xFE7FFFFF) | 0x800000;
        } else if (value.equalsIgnoreCase("contain")) {
            styleFlags = (styleFlags & 0xFE7FFFFF) | 0x1000000;
        } else if (value.equalsIgnoreCase("cover")) {
            styleFlags = (styleFlags & 0xFE7FFFFF) | 0x1800000;
        } else {
            styleFlags = (styleFlags & 0xFE7FFFFF) | 0x1800000;
        }

        if (oldStyleFlags != styleFlags) markPaintDirty();
    }

    public int getObjectFit() {
        return styleFlags & OBJECT_FIT_MASK;
    }

    /**
     * Splits on runs of spaces, and fewer than four tokens returns early, leaving the old shadow
     * in place and unmarked. The first three tokens go to NumberParser.parseInt. The color is
     * taken from the first "#", or failing that the first "rgb", to the end of the string. So in
     * "0 2 4 rgb(0, 0, 0)" the spaces inside rgb(...) only add tokens, and the color text is still
     * "rgb(0, 0, 0)".
     */
    public void setBoxShadow(String value) {
        int[] oldBoxShadow = boxShadow;

        if (TextUtils.isEmpty(value) || value.equalsIgnoreCase("undefined")) {
            boxShadow = null;
        } else {
            String[] vs = value.split(" +");
            if (vs.length < 4) {
                return;
            }
            boxShadow = new int[4];
            try {
                for (int i = 0; i < 3; i++) {
                    boxShadow[i] = NumberParser.parseInt(vs[i]);
                }
                // If neither "#" nor "rgb" appears, pos stays -1, substring(-1) throws
                // StringIndexOutOfBoundsException, and the catch below sets boxShadow to null.
                int pos = value.indexOf("#");
                if (pos == -1) {
                    pos = value.indexOf("rgb");
                }
                boxShadow[3] = ColorParser.parseColor(value.substring(pos));
                // A parsed color of 0 removes the shadow entirely rather than keeping it with a
                // zero color.
                if (boxShadow[3] == 0) {
                    boxShadow = null;
                }
            } catch (Throwable t) {
                t.printStackTrace();
                boxShadow = null;
            }
        }

        // Compares array references, so a successful parse marks paint dirty even when the numbers
        // are the same, while going from null to null does not.
        if (oldBoxShadow != boxShadow) markPaintDirty();
    }

    /**
     * Null or empty input leaves the field unchanged. With a quoted wrapper, the prefix and the
     * closing two characters are removed, so url("x") becomes x. The length test requires at least
     * one character between the quotes: url("") has length 7, and url("x") has length 8. An
     * unquoted url(a.png) loses four characters at the front and one at the end.
     */
    public void setBackgroundImage(String value) {
        String oldBackgroundImage = backgroundImage;
        if (!TextUtils.isEmpty(value)) {
            if (value.startsWith("url(\"") && value.length() > "url(\"\")".length()) {
                backgroundImage = value.substring("url(\"".length(), value.length() - 2);
            } else if (value.startsWith("url('") && value.length() > "url('')".length()) {
                backgroundImage = value.substring("url('".length(), value.length() - 2);
            } else if (value.startsWith("url(") && value.length() > "url()".length()) {
                backgroundImage = value.substring("url(".length(), value.length() - 1);
            } else {
                backgroundImage = value;
            }
        }
        // When the old value was null, paint is marked dirty even if the field is still null
        // afterward.
        if (oldBackgroundImage == null || !oldBackgroundImage.equals(backgroundImage)) {
            markPaintDirty();
        }
    }

    /**
     * Uses bits 27–28 (mask 0x18000000). repeat is 0, no-repeat 0x8000000, repeat-x 0x10000000 and
     * repeat-y 0x18000000. Other strings leave the flags unchanged.
     */
    public void setBackgroundRepeat(String value) {
        int oldStyleFlags = styleFlags;

        if (value.equalsIgnoreCase("repeat")) {
            styleFlags = (styleFlags & 0xE7FFFFFF) | 0x0;
        } else if (value.equalsIgnoreCase("no-repeat")) {
            styleFlags = (styleFlags & 0xE7FFFFFF) | 0x8000000;
        } else if (value.equalsIgnoreCase("repeat-x")) {
            styleFlags = (styleFlags & 0xE7FFFFFF) | 0x10000000;
        } else if (value.equalsIgnoreCase("repeat-y")) {
            styleFlags = (styleFlags & 0xE7FFFFFF) | 0x18000000;
        }

        if (oldStyleFlags != styleFlags) markPaintDirty();
    }

    public int getBackgroundRepeat() {
        return styleFlags & BACKGROUND_REPEAT_MASK;
    }

    /**
     * Parsing happens in the BackgroundSize constructor. Because each call creates a new object,
     * the reference test differs on every call, so paint is always marked dirty.
     */
    public void setBackgroundSize(String value) {
        BackgroundSize oldBackgroundSize = backgroundSize;
        backgroundSize = new BackgroundSize(value);
        if (oldBackgroundSize != backgroundSize) markPaintDirty();
    }

    /**
     * As with setBackgroundSize, a new BackgroundPosition is created on each call, so paint is
     * marked dirty on every call.
     */
    public void setBackgroundPosition(String value) {
        BackgroundPosition oldBackgroundPosition = backgroundPosition;
        backgroundPosition = new BackgroundPosition(value);
        if (oldBackgroundPosition != backgroundPosition) markPaintDirty();
    }

    /**
     * Uses bits 25–26 (mask 0x6000000). auto is 0x2000000 and none 0x4000000, and any other string
     * clears both bits to 0.
     */
    public void setPointerEvents(String value) {
        int oldStyleFlags = styleFlags;
        if (value.equalsIgnoreCase("auto")) {
            styleFlags = (styleFlags & 0xF9FFFFFF) | 0x2000000;
        } else if (value.equalsIgnoreCase("none")) {
            styleFlags = (styleFlags & 0xF9FFFFFF) | 0x4000000;
        } else {
            styleFlags = (styleFlags & 0xF9FFFFFF);
        }
        if ((styleFlags ^ oldStyleFlags) != 0) {
            markPaintDirty();
        }
    }

    public int getPointerEvents() {
        return styleFlags & POINTER_EVENTS_MASK;
    }

    /**
     * Protected, so subclasses can raise the layout flag, while markPaintDirty stays private.
     */
    protected void markLayoutDirty() {
        layoutDirty = true;
    }

    private void markPaintDirty() {
        paintDirty = true;
    }

    public boolean isLayoutDirty() {
        return layoutDirty;
    }

    /**
     * True if either flag is set, so a layout change alone also counts as dirty.
     */
    public boolean isDirty() {
        return paintDirty || layoutDirty;
    }

    /**
     * Lowers both flags together. Nothing else in this class clears them.
     */
    public void clearDirty() {
        paintDirty = false;
        layoutDirty = false;
    }

    /**
     * When StyleUtils reports width as undefined, the raw value is returned without clamping.
     * Otherwise it is clamped: width 50 with minWidth 80 gives 80, but with 30 + 30 padding and a
     * border of 15 the floor is 30 + 30 + 30 = 90, so the result is 90.
     */
    public int getMeasuredWidth() {
        if (StyleUtils.isUndefined(width)) {
            return width;
        }
        return resolveWidth(width);
    }

    /**
     * Same rules as getMeasuredWidth, using height, the height limits, and the top and bottom
     * padding.
     */
    public int getMeasuredHeight() {
        if (StyleUtils.isUndefined(height)) {
            return height;
        }
        return resolveHeight(height);
    }

    /**
     * Uses width if it is defined, otherwise fallback. If both are undefined, 0 is clamped
     * instead. For example, with width unset, fallback 200 and maxWidth 150, the result is 150.
     */
    public int getWidthWithFallback(int fallback) {
        int result = !StyleUtils.isUndefined(width) ? width : fallback;
        return this.clampWidth(StyleUtils.isUndefined(result) ? 0 : result);
    }

    /**
     * Same fallback chain as getWidthWithFallback, applied to height.
     */
    public int getHeightWithFallback(int fallback) {
        int result = !StyleUtils.isUndefined(height) ? height : fallback;
        return this.clampHeight(StyleUtils.isUndefined(result) ? 0 : result);
    }

    /**
     * An undefined input becomes 0 before clamping, so the result is at least minWidth and at
     * least the horizontal padding plus twice the border.
     */
    public int resolveWidth(int expectedWidth) {
        expectedWidth = StyleUtils.isUndefined(expectedWidth) ? 0 : expectedWidth;
        return this.clampWidth(expectedWidth);
    }

    public int resolveHeight(int expectedHeight) {
        expectedHeight = StyleUtils.isUndefined(expectedHeight) ? 0 : expectedHeight;
        return this.clampHeight(expectedHeight);
    }

    /**
     * Applies the bounds in order: minimum, then maximum, then the padding-plus-border floor. So
     * the maximum wins over a larger minimum, and the floor wins over both. For example, min 100
     * and max 60 give 60, and with padding 40 + 40 the floor raises the result to 80.
     */
    private int clampWidth(int expectedWidth) {
        if (expectedWidth < minWidth) {
            expectedWidth = minWidth;
        }

        if (expectedWidth > maxWidth) {
            expectedWidth = maxWidth;
        }

        // The border is counted on both sides, which is why borderWidth is doubled.
        int max = paddingLeft + paddingRight + borderWidth * 2;
        return max > expectedWidth ? max : expectedWidth;
    }

    /**
     * Same order as clampWidth, using the height limits and the top and bottom padding.
     */
    private int clampHeight(int expectedHeight) {
        if (expectedHeight < minHeight) {
            expectedHeight = minHeight;
        }

        if (expectedHeight > maxHeight) {
            expectedHeight = maxHeight;
        }

        int max = paddingTop + this.paddingBottom + borderWidth * 2;
        return max > expectedHeight ? max : expectedHeight;
    }

    /**
     * super.clone copies every field, including backgroundImage and the background objects.
     * copyFrom then reassigns the numeric fields and marks the copy layout dirty. The boxShadow
     * array is shared with the source. If the catch path runs, the method returns null.
     */
    @Override
    public Object clone() {
        CssStyle cloned = null;
        try {
            cloned = (CssStyle) super.clone();
            cloned.copyFrom(this);
        } catch (CloneNotSupportedException ex) {
            ex.printStackTrace();
        }

        return cloned;
    }

    /**
     * Each getter ANDs styleFlags with its mask and returns the bits in place, without shifting
     * them.
     */
    static final int DISPLAY_TYPE_MASK = 0x80;

    static final int VISIBLE_MASK = 0x1;

    static final int FLEX_DIRECTION_MASK = 0x6;
    /**
     * The bitwise complement of FLEX_DIRECTION_MASK, used to clear bits 1–2 before a new direction
     * is ORed in.
     */
    static final int FLEX_DIRECTION_MASK_REVERSE = 0xFFFFFFF9;
    static final int FLEX_WRAP_MASK = 0x8;
    static final int FLEX_JUSTIFY_MASK = 0x70;
    static final int FLEX_ALIGN_ITEM_MASK = 0x700;
    static final int FLEX_ALIGN_SELF_MASK = 0x3800;
    static final int POSITION_TYPE_MASK = 0xC000;

    static final int FONT_WEIGHT_MASK = 0x40000;
    static final int WHITE_SPACE_MASK = 0x100000;
    static final int TEXT_OVERFLOW_MASK = 0x80000;
    static final int TEXT_ALIGN_MASK = 0x600000;
    static final int TEXT_DECORATION_MASK = 0x30000;
    static final int OBJECT_FIT_MASK = 0x1800000;
    static final int BACKGROUND_REPEAT_MASK = 0x18000000;
    static final int POINTER_EVENTS_MASK = 0x6000000;

    public static double unitScaleX;
    public static double unitScaleY;
    /**
     * Shared by all instances and 0 until assigned. Until it is set, every scaled length becomes
     * 0.
     */
    public static float density;

    /**
     * Zero is returned as is, before the division. Otherwise the value is divided by density: at
     * density 2, 30 gives 15.
     */
    public static double pxToDp(double pxValue) {
        if (pxValue == 0) {
            return pxValue;
        }
        return pxValue / density;
    }

    /**
     * Zero is returned unchanged. Otherwise the value is multiplied by density: at density 2, 15
     * gives 30.
     */
    public static double dpToPx(double dpValue) {
        if (dpValue == 0) {
            return dpValue;
        }
        return dpValue * density;
    }

    /**
     * Null and unparsable text both give Integer.MAX_VALUE, the same value the callers use for
     * "unset". A bare number is scaled by density just like "px", so "10" and "10px" at density 3
     * both give 30.
     */
    protected int parseLength(String length) {
        if (length == null) {
            return Integer.MAX_VALUE;
        }
        try {
            // "pixel" gives exactly 1 at any density.
            if (length.equals("pixel")) {
                return 1;
            } else if (length.contains("rpx")) {
                // rpx is measured against a layout 375 units wide
                String num = length.replace("rpx", "");
                // Checked before "px" because "rpx" contains "px". The number is first converted
                // to a whole count of density steps and then scaled back by density. For "75rpx"
                // with a screen width of 1080 and density 3: 75 × 1080 / 1125 = 72, then 72 × 3 =
                // 216.
                return Math.round(Math.round(Float.valueOf(num).floatValue() * ScreenUtils.getInstance().getScreenWidth() / (density * 375.0F)) * density);
            } else if (length.contains("px")) {
                // replace removes every "px", and contains matches anywhere in the text, so a
                // suffix is not required.
                String num = length.replace("px", "");
                return Math.round(Float.valueOf(num).floatValue() * density);
            } else {
                return Math.round(Float.valueOf(length).floatValue() * density);
            }
        } catch (NumberFormatException exception) {
            exception.printStackTrace();
        }
        return Integer.MAX_VALUE;
    }

    /**
     * Static, so a single map of java.lang.reflect.Method objects keyed by String serves every
     * CssStyle.
     */
    public static HashMap<String, Method> methodCache = new HashMap<>();

}
