/*
 * Mutable width and height pair with an equality check and a setter that reports whether anything
 * changed.
 */
package com.brivazo.xcore.util;

public class Size2D
{
    public int width;
    public int height;

    public Size2D()
    {
    }

    public Size2D(int fWidth, int fHeight)
    {
        this.width = fWidth;
        this.height = fHeight;
    }

    public boolean isSameAs(Size2D otherSize)
    {
        return (this.height == otherSize.height && this.width == otherSize.width);
    }

    /**
     * Returns false and leaves the fields untouched when both values already match; otherwise
     * writes both and returns true.
     */
    public boolean setSize(int fWidth, int fHeight)
    {
        if (this.width == fWidth && this.height == fHeight)
            return false;
        this.width = fWidth;
        this.height = fHeight;
        return true;
    }
}
