/*
 * Mutable rectangle of left, top, right and bottom edges whose setters report whether any edge
 * changed, so callers can skip follow-up work when nothing moved.
 */
package com.brivazo.xcore.util;

public class Insets {
    public int left;
    public int top;
    public int right;
    public int bottom;

    public Insets(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public Insets(Insets other) {
        left = other.left;
        top = other.top;
        right = other.right;
        bottom = other.bottom;
    }

    /**
     * Copies every edge of other and returns true, or returns false without writing anything when
     * all four already match; other must be non-null.
     */
    public boolean assignFrom(Insets other) {
        if(left == other.left &&
                right == other.right &&
                top == other.top &&
                bottom == other.bottom) {
            return false;
        }

        left = other.left;
        top = other.top;
        right = other.right;
        bottom = other.bottom;
        return true;
    }

    public boolean setBounds(int left, int top, int right, int bottom) {
        if(this.left == left && this.right == right && this.top == top && this.bottom == bottom) {
            return false;
        }

        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        return true;
    }

    /**
     * Only compares and never writes: true when at least one edge differs from the given values.
     */
    public boolean differsFrom(int left, int top, int right, int bottom) {
        return this.left != left || this.right != right || this.top != top || this.bottom != bottom;
    }

    public int getWidth() {
        return right - left;
    }

    public int getHeight() {
        return bottom - top;
    }

    /**
     * True only when all four edges are zero; a zero-size rectangle placed away from the origin
     * does not count as empty.
     */
    public boolean isEmpty() {
        return left == 0 && top == 0 && right == 0 && bottom == 0;
    }
}
