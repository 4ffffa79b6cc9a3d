package jp.co.cyberagent.android.gpuimage.b;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Stand-in for the GPUImage fork's filter b.b_2 (see GPUImageFilter): a pass of the corner
 * detection, built with one value that it keeps; no shader runs.
 */
public class b_2 extends GPUImageFilter {
    public final float value;

    public b_2(float value) {
        this.value = value;
    }
}
