/*
 * Holds the size a container hands a child: the outer width and height are fixed at construction,
 * while the real width and height start equal to them and may later be set apart through the
 * setters.
 */
package com.brivazo.componentizationframework.core.data;

/**
 * The size a container gives a child: its outer size (margins and paddings it added included) and
 * its real, bare size.
 */
public class ComponentLayoutParams {
    private final int componentWidth;
    private final int componentHeight;
    private int realComponentWidth;
    private int realComponentHeight;

    public ComponentLayoutParams(int componentWidth, int componentHeight) {
        this.componentWidth = componentWidth;
        this.componentHeight = componentHeight;
        // Until a setter runs, the real size equals the outer size; for example, new params of 300
        // x 200 report a real size of 300 x 200.
        this.realComponentWidth = componentWidth;
        this.realComponentHeight = componentHeight;
    }

    public int getComponentWidth() {
        return componentWidth;
    }

    public int getComponentHeight() {
        return componentHeight;
    }

    public int getRealComponentWidth() {
        return realComponentWidth;
    }

    public void setRealComponentWidth(int width) {
        realComponentWidth = width;
    }

    public int getRealComponentHeight() {
        return realComponentHeight;
    }

    public void setRealComponentHeight(int height) {
        realComponentHeight = height;
    }

    @Override
    public String toString() {
        return "ComponentLayoutParams { " + componentWidth + " x " + componentHeight
                + ", real " + realComponentWidth + " x " + realComponentHeight + " }";
    }
}
