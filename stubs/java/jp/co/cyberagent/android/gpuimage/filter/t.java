package jp.co.cyberagent.android.gpuimage.filter;

import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;

/**
 * Stand-in for the GPUImage fork's filter {@code t} (not served; see GPUImageFilter): it holds its
 * second input and the intensity it is given; no shader runs.
 */
public class t extends GPUImageTwoInputFilter {
    public float intensity;

    public t() {
        super(NO_FILTER_FRAGMENT_SHADER);
    }

    public void a(float intensity) {
        this.intensity = intensity;
    }
}
