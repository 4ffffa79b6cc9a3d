package jp.co.cyberagent.android.gpuimage.filter;

/**
 * Stand-in for the GPUImage fork's EarlybirdFilter (not served; see GPUImageFilter): one of the
 * filters built like {@code FiveMapFilter}, holding what it holds; no shader runs.
 */
public class EarlybirdFilter extends FiveMapFilter {
}
