package jp.co.cyberagent.android.gpuimage.filter;

/**
 * Stand-in for the GPUImage fork's filter {@code p} (not served; see GPUImageFilter): one of the
 * filters built like {@code x}, holding what it holds; no shader runs.
 */
public class p extends x {
}
