package jp.co.cyberagent.android.gpuimage.filter;

/**
 * Stand-in for the GPUImage fork's MildFilter (not served; see GPUImageFilter): it holds its second
 * input, the values and the intensity it is given.
 */
public class MildFilter extends StandInTwoInputFilter {
}
