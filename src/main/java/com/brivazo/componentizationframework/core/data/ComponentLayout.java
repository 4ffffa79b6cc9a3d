/*
 * Turns a template layout's dp strings into an immutable set of pixel values through a Builder.
 * create parses margins and paddings and converts them to pixels, but keeps border widths as text
 * that the constructor parses to floats with no pixel conversion; the raw layout entries are kept
 * as one map. newBuilder copies the values back into a builder so a caller can change some and
 * build a new layout, leaving this one as it was.
 */
package com.brivazo.componentizationframework.core.data;

import com.ixronex.utils.AppGlobals;
import com.brivazo.componentizationframework.core.tools.NumberUtil;

import java.util.Collections;
import java.util.Map;

/**
 * A component's layout in pixels, made from its template layout: margins, paddings and borders.
 */
public class ComponentLayout {
    private final int marginLeft, marginTop, marginRight, marginBottom;
    private final int paddingLeft, paddingTop, paddingRight, paddingBottom;
    private final float borderTopWidth, borderBottomWidth;
    private final String borderColor, borderStyle;
    /**
     * Never null: a builder without a raw map yields an empty map.
     */
    private final Map<String, String> allRawLayout;

    private ComponentLayout(Builder b) {
        marginLeft = b.marginLeft;
        marginTop = b.marginTop;
        marginRight = b.marginRight;
        marginBottom = b.marginBottom;
        paddingLeft = b.paddingLeft;
        paddingTop = b.paddingTop;
        paddingRight = b.paddingRight;
        paddingBottom = b.paddingBottom;
        // Parsed here rather than in create, so both create and direct builder users pass border
        // widths as text.
        borderTopWidth = NumberUtil.parseFloatSafe(b.borderTopWidth);
        borderBottomWidth = NumberUtil.parseFloatSafe(b.borderBottomWidth);
        borderColor = b.borderColor;
        borderStyle = b.borderStyle;
        // The builder's map is kept as is, not copied, so a layout and the builders made from it
        // share one map.
        allRawLayout = b.allRawLayout == null ? Collections.<String, String>emptyMap() : b.allRawLayout;
    }

    /** Converts the template's dp values to pixels. */
    public static ComponentLayout create(TemplateLayout layout) {
        Builder b = new Builder();
        b.marginLeft = px(layout.margin_left);
        b.marginTop = px(layout.margin_top);
        b.marginRight = px(layout.margin_right);
        b.marginBottom = px(layout.margin_bottom);
        b.paddingLeft = px(layout.padding_left);
        b.paddingTop = px(layout.padding_top);
        b.paddingRight = px(layout.padding_right);
        b.paddingBottom = px(layout.padding_bottom);
        // Border widths stay in template units; unlike margins and paddings they don't go through
        // px.
        b.borderTopWidth = layout.border_top_width;
        b.borderBottomWidth = layout.border_bottom_width;
        b.borderColor = layout.border_color;
        b.borderStyle = layout.border_style;
        b.allRawLayout = layout.getAllRawLayout();
        return b.build();
    }

    /**
     * Parses the dp text with NumberUtil.parseFloatSafe, then converts it with NumberUtil.dpToPx
     * using the application context from AppGlobals.
     */
    private static int px(String dp) {
        return NumberUtil.dpToPx(AppGlobals.getContext(), NumberUtil.parseFloatSafe(dp));
    }

    public int marginLeft() {
        return marginLeft;
    }

    public int marginTop() {
        return marginTop;
    }

    public int marginRight() {
        return marginRight;
    }

    public int marginBottom() {
        return marginBottom;
    }

    public int paddingLeft() {
        return paddingLeft;
    }

    public int paddingTop() {
        return paddingTop;
    }

    public int paddingRight() {
        return paddingRight;
    }

    public int paddingBottom() {
        return paddingBottom;
    }

    public float borderTopWidth() {
        return borderTopWidth;
    }

    public float borderBottomWidth() {
        return borderBottomWidth;
    }

    public String borderColor() {
        return borderColor;
    }

    public String borderStyle() {
        return borderStyle;
    }

    public Map<String, String> allRawLayout() {
        return allRawLayout;
    }

    /** A builder holding this layout's values. */
    public Builder newBuilder() {
        Builder b = new Builder();
        b.marginLeft = marginLeft;
        b.marginTop = marginTop;
        b.marginRight = marginRight;
        b.marginBottom = marginBottom;
        b.paddingLeft = paddingLeft;
        b.paddingTop = paddingTop;
        b.paddingRight = paddingRight;
        b.paddingBottom = paddingBottom;
        // Widths go back as text for the constructor to parse again: 1.5f becomes "1.5" and builds
        // back to 1.5.
        b.borderTopWidth = String.valueOf(borderTopWidth);
        b.borderBottomWidth = String.valueOf(borderBottomWidth);
        b.borderColor = borderColor;
        b.borderStyle = borderStyle;
        b.allRawLayout = allRawLayout;
        return b;
    }

    @Override
    public String toString() {
        // Lists only margins and paddings; borders and raw entries are left out.
        return "ComponentLayout { margin " + marginLeft + "," + marginTop + "," + marginRight + "," + marginBottom
                + " padding " + paddingLeft + "," + paddingTop + "," + paddingRight + "," + paddingBottom + " }";
    }

    /** Pixel values; border widths as text. */
    public static class Builder {
        /**
         * Unset ints stay 0 and unset strings null, so a fresh builder gives zero margins and
         * paddings.
         */
        private int marginLeft, marginTop, marginRight, marginBottom;
        private int paddingLeft, paddingTop, paddingRight, paddingBottom;
        private String borderTopWidth, borderBottomWidth, borderColor, borderStyle;
        private Map<String, String> allRawLayout;

        public Builder marginLeft(int px) {
            marginLeft = px;
            return this;
        }

        public Builder marginTop(int px) {
            marginTop = px;
            return this;
        }

        public Builder marginRight(int px) {
            marginRight = px;
            return this;
        }

        public Builder marginBottom(int px) {
            marginBottom = px;
            return this;
        }

        public Builder paddingLeft(int px) {
            paddingLeft = px;
            return this;
        }

        public Builder paddingTop(int px) {
            paddingTop = px;
            return this;
        }

        public Builder paddingRight(int px) {
            paddingRight = px;
            return this;
        }

        public Builder paddingBottom(int px) {
            paddingBottom = px;
            return this;
        }

        public Builder borderTopWidth(String width) {
            borderTopWidth = width;
            return this;
        }

        public Builder borderBottomWidth(String width) {
            borderBottomWidth = width;
            return this;
        }

        public Builder borderColor(String color) {
            borderColor = color;
            return this;
        }

        public Builder borderStyle(String style) {
            borderStyle = style;
            return this;
        }

        public Builder allRawLayout(Map<String, String> raw) {
            allRawLayout = raw;
            return this;
        }

        /**
         * Each call makes a new layout, so the builder can be changed and built again.
         */
        public ComponentLayout build() {
            return new ComponentLayout(this);
        }
    }
}
