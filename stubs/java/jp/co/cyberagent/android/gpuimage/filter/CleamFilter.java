package jp.co.cyberagent.android.gpuimage.filter;

/**
 * Stand-in for the GPUImage fork's CleamFilter (not served; see GPUImageFilter): it holds its
 * second input, the values and the intensity it is given.
 */
public class CleamFilter extends StandInTwoInputFilter {
}
