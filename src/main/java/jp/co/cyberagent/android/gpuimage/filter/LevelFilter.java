/*
 * Blurs the image with a separable 21-tap Gaussian in two passes, the first stepping horizontally
 * and the second vertically, with the same shader pair for both. onInit looks up each pass's texel
 * offset uniforms. Each size change then calls setBlurSize, which recomputes the offsets by
 * dividing blurSize by mOutputWidth and mOutputHeight, so it relies on both the locations and the
 * current output size.
 */
package jp.co.cyberagent.android.gpuimage.filter;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageTwoPassTextureSamplingFilter;

public class LevelFilter extends GPUImageTwoPassTextureSamplingFilter {
    /**
     * This is the spacing between taps in pixels. Each pass sends blurSize divided by the output
     * width or height, so 0.7 at width 700 gives 0.001.
     */
    protected float blurSize = 0.7f;//高斯核的大小

    /**
     * 属性索引
     */
    private int firstWidthLocation = -1;
    /**
     * These stay -1 until onInit finds the uniforms.
     */
    private int secondWidthLocation = -1;
    private int firstHeightLocation = -1;
    private int secondHeightLocation = -1;



    public LevelFilter(float blurSize) {
        // Both passes share the same shaders; only the offset uniforms differ, which makes each
        // pass blur along one axis.
        super(VERTEX_SHADER, FRAGMENT_SHADER, VERTEX_SHADER, FRAGMENT_SHADER);
        this.blurSize = blurSize;

    }

    public LevelFilter() {
        this(0.7f);
    }

    @Override
    public void onInit() {
        super.onInit();
        GPUImageFilter firstFilter = mFilters.get(0);
        firstWidthLocation = GLES20.glGetUniformLocation(firstFilter.getProgram(), "texelWidthOffset");
        firstHeightLocation = GLES20.glGetUniformLocation(firstFilter.getProgram(), "texelHeightOffset");
        GPUImageFilter secondFilter = mFilters.get(1);
        secondWidthLocation = GLES20.glGetUniformLocation(secondFilter.getProgram(), "texelWidthOffset");
        secondHeightLocation = GLES20.glGetUniformLocation(secondFilter.getProgram(), "texelHeightOffset");

    }

    @Override
    public void onOutputSizeChanged(final int width, final int height) {
        super.onOutputSizeChanged(width, height);
        // A zero width or height would divide the offset by zero, so offsets are only recomputed
        // for a real size.
        if (width != 0 && height != 0)
        setBlurSize(blurSize);
    }

    @Override
    public float getVerticalTexelOffsetRatio() {
        // Both axes use blurSize directly as the ratio, so horizontal and vertical blur are equal.
        return blurSize;
    }


    @Override
    public float getHorizontalTexelOffsetRatio() {
        return blurSize;
    }

    public void setBlurSize(final float blurSize) {
        this.blurSize = blurSize;
        float hRatio = getHorizontalTexelOffsetRatio();
        // The first pass gets offset (blurSize / width, 0), a horizontal step only.
        mFilters.get(0).setFloat(firstWidthLocation, hRatio / mOutputWidth);
        mFilters.get(0).setFloat(firstHeightLocation, 0f);

        float vRatio = getVerticalTexelOffsetRatio();
        // The second pass gets offset (0, blurSize / height), a vertical step only; together the
        // two passes form the 2D blur.
        mFilters.get(1).setFloat(secondWidthLocation, 0f);
        mFilters.get(1).setFloat(secondHeightLocation, vRatio / mOutputHeight);
    }

    private static final String VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "\n" +
            "varying vec2 textureCoordinate;\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "\tgl_Position = position;\n" +
            "\ttextureCoordinate = inputTextureCoordinate.xy;\n" +
            "}\n";

    /**
     * The 21 taps sit at k × offset for k from -10 to 10, each weighted by exp(−k² / 200); the
     * weights do not depend on blurSize, only the spacing does. Dividing by weightSum normalizes
     * them, so the end taps weigh exp(−0.5) ≈ 0.61 of the center, and the input's own alpha is
     * kept.
     */
    private static final String FRAGMENT_SHADER = "" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform mediump float texelWidthOffset;\n" +
            "uniform mediump float texelHeightOffset;\n" +
            "\n" +
            "const lowp int GAUSSIAN_SAMPLES = 21;\n" +
            "\n" +
            "varying mediump vec2 textureCoordinate;\n" +
            "\n" +
            "mediump float getGaussWeight(mediump float currentPos, mediump float delta) \n" +
            "{ \n" +
            "return exp(-(currentPos * currentPos) / (2.0 * delta * delta)); \n" +
            "}\n" +
            "void main()\n" +
            "{\n" +
            "\t\n" +
            "\t// Calculate the positions for the blur\n" +
            "\tmediump int multiplier = 0;\n" +
            "\tmediump vec2 blurStep;\n" +
            "   mediump vec2 singleStepOffset = vec2(texelWidthOffset, texelHeightOffset);\n" +
            "    \n" +
            "\tmediump vec3 sum = vec3(0.0);\n" +
            "   mediump vec4 fragColor=texture2D(inputImageTexture,textureCoordinate);\n" +
            "   mediump float weightSum = 0.0;\n" +
            "\tfor (int i = 0; i < GAUSSIAN_SAMPLES; i++)\n" +
            "   {\n" +
            "\t\tmultiplier = (i - ((GAUSSIAN_SAMPLES - 1) / 2));\n" +
            "       // Blur in x (horizontal)\n" +
            "       blurStep = float(multiplier) * singleStepOffset;\n" +
            "\t\tmediump vec2 blurCoordinate = textureCoordinate.xy + blurStep;\n" +
            "       mediump float index = float(i);\n" +
            "       mediump float gaussWeight = getGaussWeight(index - float(GAUSSIAN_SAMPLES - 1)/2.0, float(GAUSSIAN_SAMPLES - 1)/2.0);\n" +
            "       sum += texture2D(inputImageTexture, blurCoordinate).rgb * gaussWeight;\n" +
            "       weightSum += gaussWeight;\n" +
            "   }\n" +
            "\n" +
            "\tgl_FragColor = vec4(sum / weightSum,fragColor.a);\n" +
            "}";
}
