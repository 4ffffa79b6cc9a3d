package jp.co.cyberagent.android.gpuimage.filter;

/**
 * Stand-in for the GPUImage fork's filter {@code am} (not served; see GPUImageFilter): a filter
 * {@code ak}, so it takes the intensity too.
 */
public class am extends ak {
}
