package jp.co.cyberagent.android.gpuimage.filter;

/**
 * Stand-in for the GPUImage fork's FiveMapFilter (not served; see GPUImageFilter): it holds the
 * bitmaps and the intensity it is given.
 */
public class FiveMapFilter extends StandInFilter {
}
