package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.PointF;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Stand-in for the GPUImage fork's filter {@code d} (not served; see GPUImageFilter): it holds
 * its flag, its intensity and its region (a value, a point and a value); no shader runs.
 */
public class d extends GPUImageFilter {
    public int flag;
    public float intensity;
    public float[] values;
    public PointF point;

    public void a(int flag) {
        this.flag = flag;
    }

    public void a(float intensity) {
        this.intensity = intensity;
    }

    public void a(float first, PointF point, float second) {
        values = new float[] {first, second};
        this.point = point;
    }
}
