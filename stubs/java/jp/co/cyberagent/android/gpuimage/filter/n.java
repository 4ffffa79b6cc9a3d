package jp.co.cyberagent.android.gpuimage.filter;

/**
 * Stand-in for the GPUImage fork's filter {@code n} (not served; see GPUImageFilter): it holds its
 * second input and the intensity it is given.
 */
public class n extends StandInTwoInputFilter {
}
