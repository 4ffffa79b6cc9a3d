package jp.co.cyberagent.android.gpuimage.filter;

/**
 * Stand-in for the GPUImage fork's filter {@code w} (not served; see GPUImageFilter): one of the
 * filters built like {@code s}, holding what it holds; no shader runs.
 */
public class w extends s {
}
