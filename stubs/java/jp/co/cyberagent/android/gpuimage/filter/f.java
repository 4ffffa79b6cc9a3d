package jp.co.cyberagent.android.gpuimage.filter;

import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;

/**
 * Stand-in for the GPUImage fork's filter {@code f} (not served; see GPUImageFilter): it holds its
 * second input, the values and the intensity it is given; no shader runs.
 */
public class f extends GPUImageTwoInputFilter {
    public float[] values;
    public float intensity;

    public f() {
        super(NO_FILTER_FRAGMENT_SHADER);
    }

    public void a(float... values) {
        this.values = values;
    }

    public void a(float intensity) {
        this.intensity = intensity;
    }
}
