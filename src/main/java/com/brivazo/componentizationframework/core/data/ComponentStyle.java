/*
 * Turns a TemplateStyle's raw strings into typed values through the static create, the only place
 * the fields are assigned. Counts, the ratio and the flag go through NumberUtil parsers; gap and
 * offset strings are read as dp and converted to pixels with the app context. The grid and spans
 * JSON are parsed with the shared Gson, and the raw style map is kept beside the parsed values.
 */
package com.brivazo.componentizationframework.core.data;

import android.graphics.Color;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.ixronex.utils.AppGlobals;
import com.brivazo.componentizationframework.core.tools.NumberUtil;

import java.util.List;
import java.util.Map;

/**
 * A component's style, made from its template style: colors and counts as values, sizes (dp) in
 * pixels, the grid and its spans parsed.
 */
public class ComponentStyle {
    private int backgroundColor;
    private int columnCount;
    private int rowCount;
    private int verticalGap;
    private int horizontalGap;
    private int offset;
    private float aspectRatio;
    private boolean combineRequired;
    private String weights;
    private GridStyle gridStyle;
    private List<SpanStyle> spanStyles;
    private Map<String, String> allRawStyles;

    public static ComponentStyle create(TemplateStyle style) {
        ComponentStyle s = new ComponentStyle();
        // An empty color keeps the field's default 0, and an unparsable one is set to 0 in the
        // catch, so both cases match what backgroundColor() documents.
        if (!TextUtils.isEmpty(style.background_color)) {
            try {
                s.backgroundColor = Color.parseColor(style.background_color);
            } catch (IllegalArgumentException e) {
                s.backgroundColor = 0;
            }
        }
        s.columnCount = NumberUtil.parseIntegerSafe(style.colCount);
        s.rowCount = NumberUtil.parseIntegerSafe(style.rowCount);
        s.verticalGap = px(style.vGap);
        s.horizontalGap = px(style.hGap);
        s.offset = px(style.offset);
        s.aspectRatio = NumberUtil.parseFloatSafe(style.aspectRatio);
        s.combineRequired = NumberUtil.parseBooleanSafe(style.combineRequired);
        s.weights = style.weights;
        // Grid and spans stay null when their text is empty, so callers of gridStyle() and
        // spanStyles() must allow for null.
        if (!TextUtils.isEmpty(style.grid)) {
            s.gridStyle = AppGlobals.getGson().fromJson(style.grid, GridStyle.class);
        }
        if (!TextUtils.isEmpty(style.spans)) {
            // The TypeToken subclass keeps the List's element type at runtime, which Gson needs to
            // build SpanStyle items rather than generic maps.
            s.spanStyles = AppGlobals.getGson().fromJson(style.spans, new TypeToken<List<SpanStyle>>() {}.getType());
        }
        s.allRawStyles = style.getAllRawStyles();
        return s;
    }

    /**
     * Parses the dp text as a float, then converts it to pixels for the app context's screen.
     */
    private static int px(String dp) {
        return NumberUtil.dpToPx(AppGlobals.getContext(), NumberUtil.parseFloatSafe(dp));
    }

    /** 0 when unset or unparsable. */
    public int backgroundColor() {
        return backgroundColor;
    }

    public int columnCount() {
        return columnCount;
    }

    public int rowCount() {
        return rowCount;
    }

    public int verticalGap() {
        return verticalGap;
    }

    public int horizontalGap() {
        return horizontalGap;
    }

    public int offset() {
        return offset;
    }

    public float aspectRatio() {
        return aspectRatio;
    }

    /** Whether the enclosing container shows only when this component can. */
    public boolean combineRequired() {
        return combineRequired;
    }

    /** The column weights as JSON text ({"0": 40, "1": 60}). */
    public String weights() {
        return weights;
    }

    public GridStyle gridStyle() {
        return gridStyle;
    }

    public List<SpanStyle> spanStyles() {
        return spanStyles;
    }

    public Map<String, String> allRawStyles() {
        return allRawStyles;
    }

    @Override
    public String toString() {
        return "ComponentStyle { " + allRawStyles + " }";
    }
}
