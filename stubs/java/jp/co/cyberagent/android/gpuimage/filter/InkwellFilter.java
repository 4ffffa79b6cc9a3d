package jp.co.cyberagent.android.gpuimage.filter;

/**
 * Stand-in for the GPUImage fork's InkwellFilter (not served; see GPUImageFilter): it holds its
 * second input and the intensity it is given.
 */
public class InkwellFilter extends StandInTwoInputFilter {
}
