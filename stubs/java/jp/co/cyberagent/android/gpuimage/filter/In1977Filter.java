package jp.co.cyberagent.android.gpuimage.filter;

/**
 * Stand-in for the GPUImage fork's In1977Filter (not served; see GPUImageFilter): it holds its
 * second input and the intensity it is given.
 */
public class In1977Filter extends StandInTwoInputFilter {
}
