package jp.co.cyberagent.android.gpuimage.filter;

/**
 * Stand-in for the GPUImage fork's filter {@code at} (not served; see GPUImageFilter): a filter
 * {@code ab}, so it takes the intensity too.
 */
public class at extends ab {
}
