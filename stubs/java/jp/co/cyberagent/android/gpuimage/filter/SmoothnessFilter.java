package jp.co.cyberagent.android.gpuimage.filter;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Stand-in for the GPUImage fork's smoothness pass (not served; see GPUImageFilter), the last
 * pass of the app's skin-smoothing filters: it holds the smoothness it is given; no shader runs.
 */
public class SmoothnessFilter extends GPUImageFilter {
    public float smoothness;

    public void setSmoothness(float smoothness) {
        this.smoothness = smoothness;
    }
}
