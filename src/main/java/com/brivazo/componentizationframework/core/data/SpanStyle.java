package com.brivazo.componentizationframework.core.data;

/**
 * Where one item of a grid sits and how many rows and columns it spans (the style's "spans").
 */
public class SpanStyle {
    public int row;
    public int col;
    public int rowSpan = 1;
    public int colSpan = 1;

    public SpanStyle() {
    }

    public SpanStyle(SpanStyle other) {
        row = other.row;
        col = other.col;
        rowSpan = other.rowSpan;
        colSpan = other.colSpan;
    }
}
