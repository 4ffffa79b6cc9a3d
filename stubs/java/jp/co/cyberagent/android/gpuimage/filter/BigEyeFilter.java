package jp.co.cyberagent.android.gpuimage.filter;

/**
 * Stand-in for the GPUImage fork's BigEyeFilter (not served; see GPUImageFilter): it holds two
 * values and two points; no shader runs.
 */
public class BigEyeFilter extends StandInFilter {
    public float[][] points;

    public void setEyeEnlarge(float first, float second, float[] firstPoint, float[] secondPoint) {
        values = new float[] {first, second};
        points = new float[][] {firstPoint, secondPoint};
    }
}
