package jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for the GPUImage 1.x fork's GPUImageThresholdNonMaximumSuppressionForPoxRemoveFilter (see GPUImageFilter): a pass of a
 * multi-pass filter; no shader runs.
 */
public class GPUImageThresholdNonMaximumSuppressionForPoxRemoveFilter extends GPUImageFilter {
}
