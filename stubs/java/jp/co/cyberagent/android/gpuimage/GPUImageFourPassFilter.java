package jp.co.cyberagent.android.gpuimage;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the GPUImage 1.x fork's four-pass filter (see GPUImageFilterGroup).
 */
public class GPUImageFourPassFilter extends GPUImageFilterGroup {

    public GPUImageFourPassFilter(GPUImageFilter first, GPUImageFilter second, GPUImageFilter third,
                                  GPUImageFilter forth) {
        this(Arrays.asList(first, second, third, forth));
    }

    protected GPUImageFourPassFilter(List<GPUImageFilter> filters) {
        super(filters);
    }

    public GPUImageFilter getFirstPassFilter() {
        return mFilters.get(0);
    }

    public GPUImageFilter getSecondPassFilter() {
        return mFilters.get(1);
    }

    public GPUImageFilter getThirdPassFilter() {
        return mFilters.get(2);
    }

    public GPUImageFilter getForthPassFilter() {
        return mFilters.get(3);
    }
}
