package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.PointF;

/**
 * Stand-in for the GPUImage fork's LineBlurFilter (not served; see GPUImageFilter): it holds its
 * white mask, its intensity and its region (three values and a point); no shader runs.
 */
public class LineBlurFilter extends StandInFilter {
    public int whiteMask;
    public PointF point;

    public void setWhiteMask(int whiteMask) {
        this.whiteMask = whiteMask;
    }

    public void setBlurRegion(float first, float second, float third, PointF point) {
        values = new float[] {first, second, third};
        this.point = point;
    }
}
