package jp.co.cyberagent.android.gpuimage.filter;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Stand-in for the GPUImage fork's colour-grade pass ColorGradeFilter (not served; see
 * GPUImageFilter), the first pass of LightroomPresetFilter: it holds the adjustments a preset gives
 * it; no shader runs.
 */
public class ColorGradeFilter extends GPUImageFilter {
    public float exposure;
    public float shadows;
    public float highlights;
    public float contrast;
    public float saturation;
    public float temperature;
    public float temperatureRatio;

    public void setColorAdjustments(float exposure, float shadows, float highlights, float contrast,
                                    float saturation, float temperature, float temperatureRatio) {
        this.exposure = exposure;
        this.shadows = shadows;
        this.highlights = highlights;
        this.contrast = contrast;
        this.saturation = saturation;
        this.temperature = temperature;
        this.temperatureRatio = temperatureRatio;
    }
}
