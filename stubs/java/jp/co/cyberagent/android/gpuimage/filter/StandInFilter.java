package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Part of the GPUImage fork stand-in (see GPUImageFilter): what the fork's one-input filters
 * are given through setIntensity, setValues and setBitmaps, which they hold; no shader runs.
 */
public class StandInFilter extends GPUImageFilter {
    public float intensity;
    public float[] values;
    public Bitmap[] bitmaps;

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    public void setValues(float... values) {
        this.values = values;
    }

    public void setBitmaps(Bitmap... bitmaps) {
        this.bitmaps = bitmaps;
    }
}
