package com.brivazo.transformersdk;

/**
 * The changes a view on the stage takes from touch: a move, a new scale, a new rotation and a
 * flip.
 */
public interface ITransform {
    void moveBy(int tx, int ty);

    void onScaleChanged(float ratio);

    void onRotationChanged(float degree);

    void flip();
}
