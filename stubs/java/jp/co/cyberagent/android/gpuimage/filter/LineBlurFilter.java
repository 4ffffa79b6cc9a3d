package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.PointF;

/**
 * Stand-in for the GPUImage fork's LineBlurFilter (not served; see GPUImageFilter): it holds its
 * flag, its intensity and its region (three values and a point); no shader runs.
 */
public class LineBlurFilter extends StandInFilter {
    public int flag;
    public PointF point;

    public void a(int flag) {
        this.flag = flag;
    }

    public void a(float first, float second, float third, PointF point) {
        values = new float[] {first, second, third};
        this.point = point;
    }
}
