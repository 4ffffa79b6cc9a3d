package jp.co.cyberagent.android.gpuimage.filter;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Stand-in for the GPUImage fork's DerivativeSmoothFilter (see GPUImageFilter): the pass of the
 * corner detection that smooths the derivatives, built with one value that it keeps; no shader
 * runs.
 */
public class DerivativeSmoothFilter extends GPUImageFilter {
    public final float value;

    public DerivativeSmoothFilter(float value) {
        this.value = value;
    }
}
