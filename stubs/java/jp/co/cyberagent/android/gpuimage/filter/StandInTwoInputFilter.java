package jp.co.cyberagent.android.gpuimage.filter;

import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;

/**
 * Part of the GPUImage fork stand-in (see GPUImageFilter): what the fork's two-input filters are
 * given besides their second input, an intensity (setIntensity) or values (setValues), which they
 * hold; no shader runs.
 */
public class StandInTwoInputFilter extends GPUImageTwoInputFilter {
    public float intensity;
    public float[] values;

    public StandInTwoInputFilter() {
        super(NO_FILTER_FRAGMENT_SHADER);
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    public void setValues(float... values) {
        this.values = values;
    }
}
