package jp.co.cyberagent.android.gpuimage.filter;

/**
 * Stand-in for the GPUImage fork's PoxSmoothFilter (not served; see GPUImageFilter): a filter
 * {@code SmoothFilter}, so it takes the intensity too.
 */
public class PoxSmoothFilter extends SmoothFilter {
}
