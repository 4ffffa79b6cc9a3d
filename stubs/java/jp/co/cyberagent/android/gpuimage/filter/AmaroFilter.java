package jp.co.cyberagent.android.gpuimage.filter;

/**
 * Stand-in for the GPUImage fork's AmaroFilter (not served; see GPUImageFilter): one of the filters
 * built like {@code ThreeMapFilter}, holding what it holds; no shader runs.
 */
public class AmaroFilter extends ThreeMapFilter {
}
