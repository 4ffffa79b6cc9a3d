package jp.co.cyberagent.android.gpuimage.filter;

/**
 * Stand-in for the GPUImage fork's ZoeFilter (not served; see GPUImageFilter): it holds its second
 * input, the values and the intensity it is given.
 */
public class ZoeFilter extends StandInTwoInputFilter {
}
