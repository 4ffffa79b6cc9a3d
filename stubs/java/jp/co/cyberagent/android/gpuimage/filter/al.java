package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Stand-in for the GPUImage fork's filter {@code al} (not served; see GPUImageFilter): it holds
 * the bitmap and the intensity it is given; no shader runs.
 */
public class al extends GPUImageFilter {
    public Bitmap[] bitmaps;
    public float intensity;

    public void a(Bitmap... bitmaps) {
        this.bitmaps = bitmaps;
    }

    public void a(float intensity) {
        this.intensity = intensity;
    }
}
