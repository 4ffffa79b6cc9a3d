package jp.co.cyberagent.android.gpuimage.filter;

/**
 * Stand-in for the GPUImage fork's XproIIFilter (not served; see GPUImageFilter): one of the
 * filters built like {@code TwoMapFilter}, holding what it holds; no shader runs.
 */
public class XproIIFilter extends TwoMapFilter {
}
