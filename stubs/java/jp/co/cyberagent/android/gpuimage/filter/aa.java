package jp.co.cyberagent.android.gpuimage.filter;

/**
 * Stand-in for the GPUImage fork's filter {@code aa} (not served; see GPUImageFilter): one of the
 * filters built like {@code y}, holding what it holds; no shader runs.
 */
public class aa extends y {
}
