package jp.co.cyberagent.android.gpuimage.filter;

/**
 * Stand-in for the GPUImage fork's ThinFaceFilter (not served; see GPUImageFilter): a filter
 * {@code ThinFaceBaseFilter}, so it takes the intensity too.
 */
public class ThinFaceFilter extends ThinFaceBaseFilter {
}
