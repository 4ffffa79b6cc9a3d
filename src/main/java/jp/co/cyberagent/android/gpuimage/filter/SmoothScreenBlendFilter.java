/*
 * Smooths an image with the same Java-computed separable Gaussian as SmoothLookupFilter, then
 * feeds the results through a smoothness pass and a screen blend, with one ratio driving the blur
 * spread, the smoothness and the blend. onInit uploads colorLength, weights and offsets to the
 * first two passes, and a size change picks a new static radius and refills the offsets. In onDraw
 * each pass but the last renders to its own framebuffer, and its texture becomes the next input.
 * The output of the first two passes is also held back for a later pass.
 */
package jp.co.cyberagent.android.gpuimage.filter;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFivePassFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageScreenBlendFilter;

/**
 * Five passes: the two custom Gaussian passes, a Gaussian blur, the SmoothnessIntensityFilter pass
 * and a screen blend. onDraw wires them by merged index rather than as a plain chain.
 */
public class SmoothScreenBlendFilter extends GPUImageFivePassFilter {
    /**
     * Static and separate from SmoothLookupFilter's radius. A size change in any instance changes
     * it for instances built later; each instance keeps the value its shaders were built with.
     */
    private static int radius = 5;
    /**
     * Weights and offsets are sized from this value, not from the static radius.
     */
    private final int shaderRadius;
    private static int sizeThreshold = 1000;

    private float sigma = 0.5f;
    private float colorLength = 0.02f;
    private float[] unusedWeights = new float[25];
    private float[] unusedOffsets = new float[25];
    private float[] gaussWeights = new float[radius * 2 + 1];
    private float[] gaussOffsets = new float[radius * 2 + 1];

    private SmoothnessIntensityFilter smoothnessFilter = null;
    /**
     * Typed handle to the fifth filter; onDraw sets its second texture, and setRatio sets its
     * blend ratio.
     */
    private GPUImageScreenBlendFilter blendFilter = null;

    public SmoothScreenBlendFilter() {
        super(new GPUImageFilter(SkinSmoothShaders.getPassThroughVertexShader(), SkinSmoothShaders.getHorizontalGaussianShader(radius)),
                new GPUImageFilter(SkinSmoothShaders.getPassThroughVertexShader(), SkinSmoothShaders.getVerticalGaussianShader(radius)),
                new GPUImageGaussianBlurFilter(),
                new SmoothnessIntensityFilter(),
                new GPUImageScreenBlendFilter());
        shaderRadius = radius;
        smoothnessFilter = (SmoothnessIntensityFilter) getForthPassFilter();
        blendFilter = (GPUImageScreenBlendFilter) getFifthPashFilter();
    }

    @Override
    public void onDraw(int textureId, final FloatBuffer cubeBuffer,
            final FloatBuffer textureBuffer) {
        runPendingOnDrawTasks();
        if (!isInitialized() || mFrameBuffers == null || mFrameBufferTextures == null) {
            return;
        }

        if (mMergedFilters != null) {
            int size = mMergedFilters.size();
            // Stays -1 until index 2 is reached, so the index-4 branch relies on three earlier
            // passes having run.
            int previousTexture = -1;
            for (int i = 0; i < size; i++) {
                GPUImageFilter filter = mMergedFilters.get(i);
                boolean isDrawToFbo = i < size - 1;
                if (isDrawToFbo) {
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffers[i]);
                    GLES20.glClearColor(0, 0, 0, 0);
                }

                // Only index 0 uses the caller's cube and texture buffers; indices 1 to 3 each
                // draw the previous pass's output on the fixed quad.
                if (i == 0) {
                    filter.onDraw(textureId, cubeBuffer, textureBuffer);
                } else if (i == 5) {
                    // Index 5 draws the current texture and uses flipped coordinates when the
                    // merged count is even.
                    filter.onDraw(textureId, mGLCubeBuffer, (size % 2 == 0) ? mGLTextureFlipBuffer : mGLTextureBuffer);
                } else if(i == 4){
                    // At index 4, textureId holds the output of index 3; it becomes the blend
                    // filter's second texture, while the held previousTexture is drawn as the
                    // input.
                    blendFilter.setTextureId(textureId);
                    filter.onDraw(previousTexture, mGLCubeBuffer, mGLTextureBuffer);
                } else if (i == 2 || i == 1) {
                    filter.onDraw(textureId, mGLCubeBuffer, mGLTextureBuffer);
                } else if (i == 3) {
                    filter.onDraw(textureId, mGLCubeBuffer, mGLTextureBuffer);
                }

                // Keep the output of the two gaussian passes for the final blend
                if (i == 2) {
                    previousTexture = textureId;
                }

                if (isDrawToFbo) {
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                    // Reassigning textureId chains the passes, so after index 0 the caller's
                    // texture is no longer reachable inside this loop.
                    textureId = mFrameBufferTextures[i];
                }
            }
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        // These run after super.onInit has linked the programs; each writes distinct uniforms, so
        // their relative order does not matter.
        initColorLength();
        initWeights();
        initOffsets();
    }

    private void initOffsets() {
        final int radius = shaderRadius;
        this.gaussOffsets = new float[radius * 2 + 1];
        for (int i = -radius; i <= radius; ++i) {
            // Offsets step one texel at a time: width 1080 with radius 5 gives -5/1080 through
            // 5/1080.
            gaussOffsets[radius + i] = ((float) i) / mOutputWidth;
        }
        GPUImageFilter filter = mFilters.get(0);
        filter.setFloatArray(GLES20.glGetUniformLocation(filter.getProgram(), "gaussTexOffset"), gaussOffsets);

        for (int i = -radius; i <= radius; ++i) {
            gaussOffsets[radius + i] = ((float) i) / mOutputHeight;
        }
        filter = mFilters.get(1);
        filter.setFloatArray(GLES20.glGetUniformLocation(filter.getProgram(), "gaussTexOffset"), gaussOffsets);
    }

    private void initWeights() {
        final int radius = shaderRadius;
        // With sigma 1 and radius 3, d is 9 and the weight at i = 3 is exp(-9/162), about 0.946;
        // the center is always 1.
        float d = sigma * sigma * radius * radius;
        this.gaussWeights = new float[radius * 2 + 1];
        for (int i = -radius; i <= radius; ++i) {
            gaussWeights[radius + i] = (i == 0) ? 1.0f : (float) Math.exp(-(i * i) / (2.0f * d * d));
        }
        GPUImageFilter filter = mFilters.get(0);
        filter.setFloatArray(GLES20.glGetUniformLocation(filter.getProgram(), "gaussWeight"), gaussWeights);

        filter = mFilters.get(1);
        filter.setFloatArray(GLES20.glGetUniformLocation(filter.getProgram(), "gaussWeight"), gaussWeights);
    }

    private void initColorLength() {
        GPUImageFilter filter = mFilters.get(0);
        filter.setFloat(GLES20.glGetUniformLocation(filter.getProgram(), "colorLength"), colorLength);

        filter = mFilters.get(1);
        filter.setFloat(GLES20.glGetUniformLocation(filter.getProgram(), "colorLength"), colorLength);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // Only the static radius changes, and only for instances built later; initOffsets and
        // initWeights resize the arrays again to shaderRadius.
        if (Math.max(width, height) >= sizeThreshold) {
            radius = 5;
        } else {
            radius = 3;
        }
        gaussWeights = new float[radius * 2 + 1];
        gaussOffsets = new float[radius * 2 + 1];
        initOffsets();
        initWeights();
    }

    public void setRatio(float value){
        // One value sets blur spread, smoothness and blend ratio together; the weights, which
        // depend on sigma, are recomputed on the GL thread at the next draw.
        this.sigma = value;
        smoothnessFilter.setSmoothness(value);
        blendFilter.setRatio(value);
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                initWeights();
            }
        });
    }

}
