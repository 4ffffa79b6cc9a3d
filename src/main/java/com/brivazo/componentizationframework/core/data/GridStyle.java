package com.brivazo.componentizationframework.core.data;

/**
 * A grid's size from the style's "grid": {"row", "col"}.
 */
public class GridStyle {
    public int row;
    public int col;
}
