package jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for the GPUImage 1.x fork's GPUImageXYDerivativeFilter (see GPUImageFilter): a pass of a
 * multi-pass filter; no shader runs.
 */
public class GPUImageXYDerivativeFilter extends GPUImageFilter {
}
