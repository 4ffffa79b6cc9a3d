package jp.co.cyberagent.android.gpuimage;

import java.util.Arrays;

/**
 * Stand-in for GPUImage 1.x's two-pass texture-sampling filter (see GPUImageFilterGroup): a
 * horizontal and a vertical pass, each built from its own shaders.
 */
public class GPUImageTwoPassTextureSamplingFilter extends GPUImageFilterGroup {

    public GPUImageTwoPassTextureSamplingFilter(String firstVertexShader, String firstFragmentShader,
                                                String secondVertexShader, String secondFragmentShader) {
        super(Arrays.asList(new GPUImageFilter(firstVertexShader, firstFragmentShader),
                new GPUImageFilter(secondVertexShader, secondFragmentShader)));
    }

    public float getVerticalTexelOffsetRatio() {
        return 1f;
    }

    public float getHorizontalTexelOffsetRatio() {
        return 1f;
    }
}
