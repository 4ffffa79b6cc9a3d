package jp.co.cyberagent.android.gpuimage.filter;

/**
 * Stand-in for the GPUImage fork's BrightnessAdjustFilter (not served; see GPUImageFilter): it
 * holds the intensity it is given.
 */
public class BrightnessAdjustFilter extends StandInFilter {
}
