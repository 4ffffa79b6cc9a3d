package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.PointF;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Stand-in for the GPUImage fork's tone-curve pass ToneCurveFilter (not served; see
 * GPUImageFilter), the second pass of LightroomPresetFilter: it holds the control points of its
 * four curves; no shader runs.
 */
public class ToneCurveFilter extends GPUImageFilter {
    public PointF[] toneCurve;
    public PointF[] redToneCurve;
    public PointF[] greenToneCurve;
    public PointF[] blueToneCurve;

    public void setToneCurve(PointF[] points) {
        toneCurve = points;
    }

    public void setRedToneCurve(PointF[] points) {
        redToneCurve = points;
    }

    public void setGreenToneCurve(PointF[] points) {
        greenToneCurve = points;
    }

    public void setBlueToneCurve(PointF[] points) {
        blueToneCurve = points;
    }
}
