package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.PointF;

/**
 * Stand-in for the GPUImage fork's CircleBlurFilter (not served; see GPUImageFilter): it holds its
 * flag, its intensity and its region (a value, a point and a value); no shader runs.
 */
public class CircleBlurFilter extends StandInFilter {
    public int flag;
    public PointF point;

    public void a(int flag) {
        this.flag = flag;
    }

    public void a(float first, PointF point, float second) {
        values = new float[] {first, second};
        this.point = point;
    }
}
