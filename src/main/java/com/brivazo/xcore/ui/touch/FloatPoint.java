/*
 * Mutable x/y pair for touch positions. TouchPoint updates its fields in place, and the copy
 * constructor gives a separate instance for hit testing.
 */
package com.brivazo.xcore.ui.touch;

public class FloatPoint {

    public float posX;
    public float posY;

    public FloatPoint() {
    }

    public FloatPoint(float x, float y) {
        this.posX = x;
        this.posY = y;
    }

    public FloatPoint(FloatPoint floatPoint) {
        this.posX = floatPoint.posX;
        this.posY = floatPoint.posY;
    }

    public void set(float x, float y) {
        this.posX = x;
        this.posY = y;
    }

    public void offset(float offsetX, float offsetY) {
        this.posX += offsetX;
        this.posY += offsetY;
    }
}
