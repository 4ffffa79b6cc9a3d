package jp.co.cyberagent.android.gpuimage.filter;

/**
 * Stand-in for the GPUImage fork's TwoMapFilter (not served; see GPUImageFilter): it holds the
 * bitmaps and the intensity it is given.
 */
public class TwoMapFilter extends StandInFilter {
}
