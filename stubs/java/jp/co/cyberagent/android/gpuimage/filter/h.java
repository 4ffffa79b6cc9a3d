package jp.co.cyberagent.android.gpuimage.filter;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Stand-in for the GPUImage fork's filter {@code h} (not served; see GPUImageFilter): it holds the
 * intensity it is given; no shader runs.
 */
public class h extends GPUImageFilter {
    public float intensity;

    public void a(float intensity) {
        this.intensity = intensity;
    }
}
