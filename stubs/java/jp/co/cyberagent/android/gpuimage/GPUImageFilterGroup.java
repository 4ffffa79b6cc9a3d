package jp.co.cyberagent.android.gpuimage;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the GPUImage 1.x fork's filter group (see GPUImageFilter): the base of its
 * multi-pass filters. It keeps the passes and the flat list of their filters; no frame buffer
 * or vertex buffer is made, so the buffers stay null and a draw returns at once.
 */
public class GPUImageFilterGroup extends GPUImageFilter {
    protected List<GPUImageFilter> mFilters;
    protected List<GPUImageFilter> mMergedFilters = new ArrayList<>();
    protected int[] mFrameBuffers;
    protected int[] mFrameBufferTextures;
    protected FloatBuffer mGLCubeBuffer;
    protected FloatBuffer mGLTextureBuffer;
    protected FloatBuffer mGLTextureFlipBuffer;

    public GPUImageFilterGroup(List<GPUImageFilter> filters) {
        mFilters = filters;
        for (GPUImageFilter filter : filters) {
            if (filter instanceof GPUImageFilterGroup) {
                mMergedFilters.addAll(((GPUImageFilterGroup) filter).mMergedFilters);
            } else {
                mMergedFilters.add(filter);
            }
        }
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        for (GPUImageFilter filter : mFilters) {
            filter.onOutputSizeChanged(width, height);
        }
    }
}
