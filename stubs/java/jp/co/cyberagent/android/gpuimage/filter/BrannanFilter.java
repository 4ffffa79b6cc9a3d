package jp.co.cyberagent.android.gpuimage.filter;

/**
 * Stand-in for the GPUImage fork's BrannanFilter (not served; see GPUImageFilter): one of the
 * filters built like {@code FiveMapFilter}, holding what it holds; no shader runs.
 */
public class BrannanFilter extends FiveMapFilter {
}
