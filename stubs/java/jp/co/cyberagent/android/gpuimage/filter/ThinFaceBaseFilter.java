package jp.co.cyberagent.android.gpuimage.filter;

/**
 * Stand-in for the GPUImage fork's ThinFaceBaseFilter (not served; see GPUImageFilter): it holds
 * the intensity it is given.
 */
public class ThinFaceBaseFilter extends StandInFilter {
}
