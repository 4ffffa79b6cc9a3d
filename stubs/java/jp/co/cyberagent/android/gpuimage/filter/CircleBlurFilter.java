package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.PointF;

/**
 * Stand-in for the GPUImage fork's CircleBlurFilter (not served; see GPUImageFilter): it holds its
 * white mask, its intensity and its region (a value, a point and a value); no shader runs.
 */
public class CircleBlurFilter extends StandInFilter {
    public int whiteMask;
    public PointF point;

    public void setWhiteMask(int whiteMask) {
        this.whiteMask = whiteMask;
    }

    public void setExcludeCircle(float first, PointF point, float second) {
        values = new float[] {first, second};
        this.point = point;
    }
}
