/*
 * Runs three passes in order: a horizontal Gaussian blur, a vertical Gaussian blur, then a
 * SmoothnessFilter pass that receives a 3×3 sharpen kernel. Java code fills the shaders' uniforms:
 * tap weights, tap offsets and a color length for both blur passes, and kernel plus neighbor
 * offsets for the last pass. Weights depend on smoothness and blur radius and offsets on output
 * size, so init, size changes and setSmoothness each recompute the parts they affect.
 */
package jp.co.cyberagent.android.gpuimage.filter;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageThreePassFilter;

public class SmoothSharpenFilter extends GPUImageThreePassFilter {

    /**
     * Static, so the choice made in onOutputSizeChanged is seen by every instance built later. The
     * weight and offset arrays hold 2·shaderRadius+1 taps, e.g. 11 for radius 5.
     */
    private static int blurRadius = 5;
    /**
     * Radius this instance's blur shaders were built with; the update methods use it instead of
     * the static blurRadius, which a later size change may alter, so array lengths keep matching
     * the shaders.
     */
    private final int shaderRadius;

    /**
     * 高斯核比较耗时，size大于等于该值时使用半径为5的内核，否则使用半径为3的内核
     */
    private static int sizeThreshold = 1000;
    /**
     * 磨皮级别
     */
    private float smoothness = 0.5f;

    /**
     * 颜色平滑系数
     */
    private float colorLength = 0.025f;

    private float[] sharpenKernel = new float[9];
    private float[] sharpenTexOffsets = new float[18];
    private float[] gaussWeights = new float[blurRadius * 2 + 1];
    private float[] gaussTexOffsets = new float[blurRadius * 2 + 1];


    private SmoothnessFilter smoothnessFilter = null;

    public SmoothSharpenFilter() {
        this(0.5f);
    }

    public SmoothSharpenFilter(float smoothness) {
        super(new GPUImageFilter(SkinSmoothShaders.getPassThroughVertexShader(), SkinSmoothShaders.getHorizontalGaussianShader(blurRadius)),
                new GPUImageFilter(SkinSmoothShaders.getPassThroughVertexShader(), SkinSmoothShaders.getVerticalGaussianShader(blurRadius)),
                new SmoothnessFilter());
        shaderRadius = blurRadius;
        // Kept typed so setSmoothness can forward the level to the third pass.
        smoothnessFilter = (SmoothnessFilter) getThirdImageFilter();

        this.smoothness = smoothness;
    }


    @Override
    public void onInit() {
        // Programs exist only after super.onInit, and every update below looks up uniform
        // locations in them.
        super.onInit();
        updateColorLength();
        updateGaussWeights();
        updateTexOffsets();
        updateSharpenFilter();
    }

    /**
     * 更新所有锐化滤镜
     */
    private void updateSharpenFilter() {
        updateSharpenKernel();
        updateSharpenTexOffsets();
    }

    /**
     * 更新两个高斯滤镜的样本偏移
     */
    private void updateTexOffsets() {
        final int blurRadius = shaderRadius;
        gaussTexOffsets = new float[blurRadius * 2 + 1];

        for (int i = -blurRadius; i <= blurRadius; i++) {
            // Horizontal taps step one pixel each: width 1080 and radius 5 give −5/1080 through
            // 5/1080.
            gaussTexOffsets[blurRadius + i] = (float) i / mOutputWidth;
        }

        GPUImageFilter firstGaussian = mFilters.get(0);
        int gaussTexOffsetLocation = GLES20.glGetUniformLocation(firstGaussian.getProgram(), "gaussTexOffset");
        firstGaussian.setFloatArray(gaussTexOffsetLocation, gaussTexOffsets);

        // The same array is refilled with per-row steps for the vertical pass.
        for (int i = -blurRadius; i <= blurRadius; i++) {
            gaussTexOffsets[blurRadius + i] = (float) i / mOutputHeight;
        }

        GPUImageFilter sencondGaussian = mFilters.get(1);
        gaussTexOffsetLocation = GLES20.glGetUniformLocation(sencondGaussian.getProgram(), "gaussTexOffset");
        sencondGaussian.setFloatArray(gaussTexOffsetLocation, gaussTexOffsets);

    }

    /**
     * 更新高斯核的权重
     */
    private void updateGaussWeights() {

        final int blurRadius = shaderRadius;
        // sigma = smoothness² × radius²: 0.5 and radius 5 give 6.25, so tap 1 weighs exp(−1 /
        // 78.125) ≈ 0.987. At smoothness 0 sigma is 0, every off-center weight becomes exp(−∞) =
        // 0, and setting the center to 1 directly avoids 0/0.
        float sigma = smoothness * smoothness * blurRadius * blurRadius;

        gaussWeights = new float[blurRadius * 2 + 1];
        for (int i = -blurRadius; i <= blurRadius; i++) {
            gaussWeights[blurRadius + i] = i == 0 ? 1f : (float) Math.exp(-(i * i) / (2 * sigma * sigma));
        }

        GPUImageFilter firstGaussian = mFilters.get(0);
        int gaussWeightLocation = GLES20.glGetUniformLocation(firstGaussian.getProgram(), "gaussWeight");
        firstGaussian.setFloatArray(gaussWeightLocation, gaussWeights);

        GPUImageFilter sencondGaussian = mFilters.get(1);
        gaussWeightLocation = GLES20.glGetUniformLocation(sencondGaussian.getProgram(), "gaussWeight");
        sencondGaussian.setFloatArray(gaussWeightLocation, gaussWeights);
    }


    /**
     * 更新锐化内核
     */
    private void updateSharpenKernel() {
        // Weights sum to 505 − 4·25 − 4·33 = 273, so dividing by 273 makes them sum to 1 and flat
        // areas keep their color.
        sharpenKernel = new float[]{-25f, -33f, -25f, -33f, 505f, -33f, -25f, -33f, -25f};
        for (int i = 0; i < (sharpenKernel.length); i++) {
            sharpenKernel[i] = sharpenKernel[i] / 273f;
        }

        GPUImageFilter thirdImageFilter = mFilters.get(2);

        int sharpenKernelLoation = GLES20.glGetUniformLocation(thirdImageFilter.getProgram(), "sharpenKernel");
        thirdImageFilter.setFloatArray(sharpenKernelLoation, sharpenKernel);
    }

    /**
     * 更新锐化样本偏移
     */
    private void updateSharpenTexOffsets() {
        float widthStep = 1f / mOutputWidth;
        float heightStep = 1f / mOutputHeight;

        // Nine (x, y) pairs in row order from top-left to bottom-right, matching the kernel order,
        // with (0, 0) at the center.
        sharpenTexOffsets = new float[]{
                -widthStep, -heightStep, 0f, -heightStep, widthStep, -heightStep,
                -widthStep, 0f, 0f, 0f, widthStep, 0f,
                -widthStep, +heightStep, 0f, +heightStep, widthStep, +heightStep
        };


        GPUImageFilter thirdImageFilter = mFilters.get(2);
        int sharpenTexOffsetLocation = GLES20.glGetUniformLocation(thirdImageFilter.getProgram(), "sharpenTexOffset");
        thirdImageFilter.setFloatArray(sharpenTexOffsetLocation, sharpenTexOffsets);
    }

    /**
     * 更新颜色平滑度
     */
    private void updateColorLength() {
        GPUImageFilter firstGaussian = mFilters.get(0);
        int colorLengthLocation = GLES20.glGetUniformLocation(firstGaussian.getProgram(), "colorLength");
        // Both blur passes get the same colorLength.
        firstGaussian.setFloat(colorLengthLocation, colorLength);

        GPUImageFilter sencondGaussian = mFilters.get(1);
        colorLengthLocation = GLES20.glGetUniformLocation(sencondGaussian.getProgram(), "colorLength");
        sencondGaussian.setFloat(colorLengthLocation, colorLength);
    }

    /**
     * mOutputWidth/mOutputHeight在super方法中更新，所以判断应该在super方法调用之后
     */
    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        //如果当前较大边的size大于等于sizeThreshold，使用半径为5的高斯核，否则使用半径为3的高斯核
        if (Math.max(width, height) >= sizeThreshold) {
            // For example, 1080×1920 gives radius 5 (11 taps), while 720×480 gives radius 3 (7
            // taps). The new radius applies to instances built later.
            blurRadius = 5;
        } else {
            blurRadius = 3;
        }

        gaussWeights = new float[blurRadius * 2 + 1];
        gaussTexOffsets = new float[blurRadius * 2 + 1];

        // Offsets follow the new mOutputWidth and mOutputHeight; weights and sharpen values are
        // refreshed as well, all sized by shaderRadius.
        updateTexOffsets();
        updateGaussWeights();
        updateSharpenFilter();
    }

    /**
     * 设置磨皮级别
     *
     * @param level 磨皮级别
     */
    public void setSmoothness(float level) {
        this.smoothness = level;
        // Forwarded at once to the third pass.
        smoothnessFilter.setSmoothness(smoothness);

        // The weights need GL calls, so they are recomputed inside runOnDraw, which runs them at
        // the next draw.
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                updateGaussWeights();
            }
        });

    }


}
