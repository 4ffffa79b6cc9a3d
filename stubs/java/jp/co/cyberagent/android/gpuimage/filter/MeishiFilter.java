package jp.co.cyberagent.android.gpuimage.filter;

/**
 * Stand-in for the GPUImage fork's MeishiFilter (not served; see GPUImageFilter): it holds its
 * second input, the values and the intensity it is given.
 */
public class MeishiFilter extends StandInTwoInputFilter {
}
