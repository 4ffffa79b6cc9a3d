package jp.co.cyberagent.android.gpuimage;

import java.util.Arrays;

/**
 * Stand-in for the GPUImage 1.x fork's three-pass filter (see GPUImageFilterGroup).
 */
public class GPUImageThreePassFilter extends GPUImageFilterGroup {

    public GPUImageThreePassFilter(GPUImageFilter first, GPUImageFilter second, GPUImageFilter third) {
        super(Arrays.asList(first, second, third));
    }

    public GPUImageFilter getThirdImageFilter() {
        return mFilters.get(2);
    }
}
