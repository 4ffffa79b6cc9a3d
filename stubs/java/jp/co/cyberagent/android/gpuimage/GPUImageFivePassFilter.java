package jp.co.cyberagent.android.gpuimage;

import java.util.Arrays;

/**
 * Stand-in for the GPUImage 1.x fork's five-pass filter (see GPUImageFilterGroup).
 */
public class GPUImageFivePassFilter extends GPUImageFourPassFilter {

    public GPUImageFivePassFilter(GPUImageFilter first, GPUImageFilter second, GPUImageFilter third,
                                  GPUImageFilter forth, GPUImageFilter fifth) {
        super(Arrays.asList(first, second, third, forth, fifth));
    }

    public GPUImageFilter getFifthPashFilter() {
        return mFilters.get(4);
    }
}
