package jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for the GPUImage 1.x fork's screen blend (see GPUImageTwoInputFilter): it keeps its
 * blend ratio; no shader runs.
 */
public class GPUImageScreenBlendFilter extends GPUImageTwoInputFilter {
    public float ratio;

    public GPUImageScreenBlendFilter() {
        super(NO_FILTER_FRAGMENT_SHADER);
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }
}
