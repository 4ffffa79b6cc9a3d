package jp.co.cyberagent.android.gpuimage.filter;

/**
 * Stand-in for the GPUImage fork's HandBigEyeFilter (not served; see GPUImageFilter): it holds two
 * values and a point; no shader runs.
 */
public class HandBigEyeFilter extends StandInFilter {
    public float[][] points;

    public void setEyeEnlarge(float first, float second, float[] point) {
        values = new float[] {first, second};
        points = new float[][] {point};
    }
}
