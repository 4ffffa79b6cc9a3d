package jp.co.cyberagent.android.gpuimage.filter;

/**
 * Stand-in for the GPUImage fork's HandThinFaceFilter (not served; see GPUImageFilter): it holds
 * three values and two points; no shader runs.
 */
public class HandThinFaceFilter extends StandInFilter {
    public float[][] points;

    public void setFaceSlim(float first, float second, float[] firstPoint, float[] secondPoint, float third) {
        values = new float[] {first, second, third};
        points = new float[][] {firstPoint, secondPoint};
    }
}
