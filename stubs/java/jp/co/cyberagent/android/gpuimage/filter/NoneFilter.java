package jp.co.cyberagent.android.gpuimage.filter;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Stand-in for the GPUImage fork's NoneFilter (not served; see GPUImageFilter): it takes no
 * parameter; no shader runs.
 */
public class NoneFilter extends GPUImageFilter {
}
