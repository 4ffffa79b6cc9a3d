package jp.co.cyberagent.android.gpuimage.filter;

/**
 * Stand-in for the GPUImage fork's SmoothnessIntensityFilter (not served; see GPUImageFilter), the
 * smoothness pass of the app's filters SmoothLookupFilter and SmoothScreenBlendFilter: it holds its
 * smoothness and the intensity it is given; no shader runs.
 */
public class SmoothnessIntensityFilter extends SmoothnessFilter {
    public float intensity;

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }
}
