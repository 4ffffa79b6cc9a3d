/*
 * Smooths an image with a separable Gaussian blur and then tints it through a lookup texture, with
 * one percentage value driving both the blur weights and the final blend. Java computes the
 * Gaussian weights and offsets and uploads them, along with colorLength, to the first two passes;
 * the lookup texture and percentage go to the last pass. Recomputation always sizes its arrays
 * from shaderRadius. Only initLookupTexture, called from onInit, reads the bitmap, so
 * setLookupBitmap must come before initialization.
 */
package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFourPassFilter;
import jp.co.cyberagent.android.gpuimage.OpenGlUtils;

/**
 * Four passes: horizontal and vertical Gaussian passes, the SmoothnessIntensityFilter pass, then a
 * pass that pulls toward a lookup-texture tint and mixes with the original by percentage. The
 * Gaussian uniforms are uploaded from Java in onInit and again on every size change.
 */
public class SmoothLookupFilter extends GPUImageFourPassFilter {
    /**
     * Static, so a size change in any instance changes the radius of instances built later.
     * Each instance's shaders, weights and offsets use the value current when it is built.
     */
    private static int radius = 5;
    /**
     * Snapshot of the static radius taken in the constructor; it sizes the weight and offset
     * arrays to match the shaders this instance was built with.
     */
    private final int shaderRadius;
    /**
     * A longer output side at or above this value selects radius 5; anything below selects radius
     * 3.
     */
    private static int sizeThreshold = 1000;

    /**
     * Gaussian spread factor, set from the same value as percentage, so stronger smoothing
     * flattens the weight curve.
     */
    private float sigma = 0.5f;
    private float colorLength = 0.02f;
    /**
     * Initial sizes come from the static radius; initOffsets and initWeights reallocate both
     * arrays from shaderRadius before uploading.
     */
    private float[] gaussWeights = new float[radius * 2 + 1];
    private float[] gaussOffsets = new float[radius * 2 + 1];

    private SmoothnessIntensityFilter smoothnessFilter = null;

    private GPUImageFilter lookupFilter;
    /**
     * Location in the lookup pass's program; it is valid only after initPercentage has run.
     */
    private int percentageLocation;

    private Bitmap lookupBitmap;

    /**
     * NO_TEXTURE means no lookup texture has been loaded yet.
     */
    private int lookupTextureId = OpenGlUtils.NO_TEXTURE;

    private float percentage = 0.5f;

    public SmoothLookupFilter(float percentage) {
        // The last pass's shader reads each channel through its own row of the lookup texture
        // (red, green and blue at one sixth, one half and five sixths of its height). It moves its
        // input 20% toward that result, then mixes between its input and the result by percentage.
        super(new GPUImageFilter(SkinSmoothShaders.getPassThroughVertexShader(), SkinSmoothShaders.getHorizontalGaussianShader(radius)),
                new GPUImageFilter(SkinSmoothShaders.getPassThroughVertexShader(), SkinSmoothShaders.getVerticalGaussianShader(radius)),
                new SmoothnessIntensityFilter(),
                new GPUImageFilter("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                        "precision mediump float;\nvarying highp vec2 textureCoordinate;\nuniform sampler2D inputImageTexture;\nuniform sampler2D inputImageTexture2;\nuniform highp float percentage;\nconst highp float EPSILON = 0.000001;\nhighp float saturate(highp float v) {return clamp(v, 0.0, 1.0);}\nhighp vec2 saturate(highp vec2 v) {return clamp(v, vec2(0.0), vec2(1.0));}\nhighp vec3 saturate(highp vec3 v) {return clamp(v, vec3(0.0), vec3(1.0));}\nhighp vec4 saturate(highp vec4 v) {return clamp(v, vec4(0.0), vec4(1.0));}\n\nhighp vec3 RGBtoHCV(highp vec3 RGB)\n{\n    // Based on work by Sam Hocevar and Emil Persson\n    highp vec4 P = (RGB.g < RGB.b) ? vec4(RGB.bg, -1.0, 2.0/3.0) : vec4(RGB.gb, 0.0, -1.0/3.0);\n    highp vec4 Q = (RGB.r < P.x) ? vec4(P.xyw, RGB.r) : vec4(RGB.r, P.yzx);\n    highp float C = Q.x - min(Q.w, Q.y);\n    highp float H = abs((Q.w - Q.y) / (6.0 * C + EPSILON) + Q.z);\n    return vec3(H, C, Q.x);\n}\nhighp float Luminance(highp vec3 color)\n{\n    highp float fmin = min(min(color.r, color.g), color.b);\n    highp float fmax = max(max(color.r, color.g), color.b);\n    return (fmax + fmin) / 2.0;\n}\nvec3 colorTemperatureToRGB(highp float temperatureInKelvin){\n    highp vec3 retColor;\n    temperatureInKelvin = clamp(temperatureInKelvin, 1000.0, 40000.0) / 100.0;\n    if(temperatureInKelvin <= 66.0)\n    {\n        retColor.r = 1.0;\n        retColor.g = saturate(0.3900815 * log(temperatureInKelvin) - 0.6318414);\n    }\n    else\n    {\n        highp float t = temperatureInKelvin - 60.0;\n        retColor.r = saturate(1.2929361 * pow(t, -0.133204));\n        retColor.g = saturate(1.1298908 * pow(t, -0.075515));\n    }\n\n    if(temperatureInKelvin >= 66.0){\n        retColor.b = 1.0;\n    } else if(temperatureInKelvin <= 19.0)\n    {\n        retColor.b = 0.0;\n    } else{\n        retColor.b = saturate(0.5432068 * log(temperatureInKelvin - 10.0) - 1.196254);\n    }\n    return retColor;\n}\nhighp vec3 RGBtoHSL(highp vec3 RGB)\n{\n    highp vec3 HCV = RGBtoHCV(RGB);\n    highp float L = HCV.z - HCV.y * 0.5;\n    highp float S = HCV.y / (1.0 - abs(L * 2.0 - 1.0) + EPSILON);\n    return vec3(HCV.x, S, L);\n}\nhighp vec3 HUEtoRGB(highp float H)\n{\n    highp float R = abs(H * 6.0 - 3.0) - 1.0;\n    highp float G = 2.0 - abs(H * 6.0 - 2.0);\n    highp float B = 2.0 - abs(H * 6.0 - 4.0);\n    return saturate(vec3(R,G,B));\n}\nhighp vec3 HSLtoRGB(highp vec3 HSL)\n{\n    highp vec3 RGB = HUEtoRGB(HSL.x);\n    highp float C = (1.0 - abs(2.0 * HSL.z - 1.0)) * HSL.y;\n    return (RGB - 0.5) * C + vec3(HSL.z);\n}\nhighp vec3 adjustColorTemprature(highp vec3 originColor){\n    highp float colorTempK = mix(1000.0, 40000.0, 0.16);\n    highp vec3 colorTempRGB = colorTemperatureToRGB(colorTempK);\n    highp float originalLum = Luminance(originColor);\n    highp vec3 blended = mix(originColor, originColor * colorTempRGB, 0.8);\n    highp vec3 resultHSL = RGBtoHSL(blended);\n    highp vec3 luminancePreservedRGB = HSLtoRGB(vec3(resultHSL.x, resultHSL.y, originalLum));\n    return mix(blended, luminancePreservedRGB, 0.75);\n}\n highp vec3 rgb2hsv(highp vec3 c)\n{\n    highp vec4 k = vec4(0.0, -1.0 / 3.0, 2.0 / 3.0, -1.0);\n    highp vec4 p = mix(vec4(c.bg, k.wz), vec4(c.gb, k.xy), step(c.b, c.g));\n    highp vec4 q = mix(vec4(p.xyw, c.r), vec4(c.r, p.yzx), step(p.x, c.r));\n    highp float d = q.x - min(q.w, q.y);\n    highp float e = 0.00000001;\n    highp float h = abs(q.z + (q.w - q.y)/(6.0*d + e));\n    highp float s = d/(q.x + e);\n    highp vec3 result = vec3(h, s, q.x);\n    return result;\n}\n\nhighp vec3 hsv2rgb(highp vec3 c)\n{\n    highp vec4 k = vec4(1.0, 2.0 / 3.0, 1.0 / 3.0, 3.0);\n    highp vec3 p = abs(fract(c.xxx + k.xyz) * 6.0 - k.www);\n    highp vec3 result = mix(k.xxx, clamp(p - k.xxx, 0.0, 1.0), c.y) * c.z;\n    return result;\n}\nhighp vec3 adjustColorType(highp vec3 originColor){\n    highp vec3 hsv = rgb2hsv(originColor.rgb);\n    hsv.r = hsv.r + 0.99;\n    hsv.r = mod(hsv.r, 1.0);\n    return hsv2rgb(hsv);}\n\nhighp vec3 adjustXianYandu(highp vec3 originColor){\n   highp vec3 hsv = rgb2hsv(originColor);\n   hsv.g = pow(hsv.g, 0.98);\n   hsv.g = clamp(hsv.g, 0.0, 1.0);\n   return hsv2rgb(hsv); \n}\nhighp vec3 adjustPinkStyle(highp vec3 originColor){\n   highp vec3 result;   result.r = texture2D(inputImageTexture2, vec2(originColor.r, 0.16666)).r;   result.g = texture2D(inputImageTexture2, vec2(originColor.g, 0.5)).g;   result.b = texture2D(inputImageTexture2, vec2(originColor.b, 0.83333)).b;   return result;\n}\nvoid main() \n{  highp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n   highp float oneSubEpsilon = 1.0 - EPSILON;\n   highp vec3 result = textureColor.rgb;\n   highp vec3 temp = result;\n   result = mix(temp, clamp(adjustPinkStyle(result), EPSILON, oneSubEpsilon), 0.2);\n   result = mix(textureColor.rgb, result, percentage);\n   gl_FragColor = vec4(result, 1.0);\n} \n"));
        // Captured right after super, so the arrays filled later agree with the shaders the super
        // call just built, even if the static radius changes afterwards.
        shaderRadius = radius;
        smoothnessFilter = (SmoothnessIntensityFilter) getThirdPassFilter();
        lookupFilter = mFilters.get(3);
        // One argument sets both the blur spread and the blend strength.
        this.sigma = percentage;
        this.percentage = percentage;
    }

    public SmoothLookupFilter() {
        this(0.5f);
    }

    public void setLookupBitmap(Bitmap lookupBitmap) {
        this.lookupBitmap = lookupBitmap;
    }

    @Override
    public void onInit() {
        // super.onInit links the programs, which must happen before any uniform location below can
        // be looked up.
        super.onInit();
        initColorLength();
        initWeights();
        initOffsets();
        initLookupTexture();
        initPercentage();
    }

    private void initPercentage(){
        // The location is looked up in the lookup pass's program, not the group's, and the stored
        // percentage is uploaded so that a setPercentage call made before init still takes effect.
        percentageLocation = GLES20.glGetUniformLocation(lookupFilter.getProgram(), "percentage");
        lookupFilter.setFloat(percentageLocation, percentage);
    }

    private void initOffsets() {
        final int radius = shaderRadius;
        this.gaussOffsets = new float[radius * 2 + 1];
        // Offsets are in texture coordinates, one texel per step: with width 720 and radius 3 the
        // horizontal pass gets -3/720 through 3/720. A zero size gives non-finite offsets until
        // onOutputSizeChanged refills them.
        for (int i = -radius; i <= radius; ++i) {
            gaussOffsets[radius + i] = ((float) i) / mOutputWidth;
        }
        GPUImageFilter filter = mFilters.get(0);
        filter.setFloatArray(GLES20.glGetUniformLocation(filter.getProgram(), "gaussTexOffset"), gaussOffsets);

        // The vertical pass gets the same steps scaled by height instead of width.
        for (int i = -radius; i <= radius; ++i) {
            gaussOffsets[radius + i] = ((float) i) / mOutputHeight;
        }
        filter = mFilters.get(1);
        filter.setFloatArray(GLES20.glGetUniformLocation(filter.getProgram(), "gaussTexOffset"), gaussOffsets);
    }

    private void initWeights() {
        final int radius = shaderRadius;
        // Weights are exp(-i^2 / (2 d^2)) with d = sigma^2 * radius^2, and the center is fixed at
        // 1; nothing is normalized here. With sigma 0.5 and radius 5, d is 6.25, giving about
        // 0.987 at i = 1 and 0.726 at i = 5. With sigma 0, every weight but the center becomes
        // exp(-infinity) = 0.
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

    private void initLookupTexture() {
        GPUImageFilter filter = mFilters.get(3);
        final int textureLocation = GLES20.glGetUniformLocation(filter.getProgram(), "inputImageTexture2");
        // The texture is created once and kept across re-initialization; without a usable bitmap
        // the method returns and no binding is queued.
        if (lookupTextureId == OpenGlUtils.NO_TEXTURE) {
            if (lookupBitmap == null || lookupBitmap.isRecycled()) {
                return;
            }
            lookupTextureId = OpenGlUtils.loadTexture(lookupBitmap, OpenGlUtils.NO_TEXTURE, false);
        }

        // Queued on the lookup pass itself, so the bind and the sampler assignment happen on the
        // GL thread before that pass draws.
        filter.runOnDraw(new Runnable() {
            public void run() {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, lookupTextureId);
                // Set the sampler to texture unit 2
                GLES20.glUniform1i(textureLocation, 2);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resetting the id lets a later onInit load the texture again from the bitmap.
        if (lookupTextureId != OpenGlUtils.NO_TEXTURE) {
            GLES20.glDeleteTextures(1, new int[]{lookupTextureId}, 0);
            lookupTextureId = OpenGlUtils.NO_TEXTURE;
        }
    }

    private void initColorLength() {
        GPUImageFilter filter = mFilters.get(0);
        // Both Gaussian passes receive the same colorLength, which is uploaded only at init.
        filter.setFloat(GLES20.glGetUniformLocation(filter.getProgram(), "colorLength"), colorLength);

        filter = mFilters.get(1);
        filter.setFloat(GLES20.glGetUniformLocation(filter.getProgram(), "colorLength"), colorLength);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // For example, 1080x1920 has a longer side of 1920 and gets radius 5, while 720x480 tops
        // out at 720 and gets radius 3.
        if (Math.max(width, height) >= sizeThreshold) {
            radius = 5;
        } else {
            radius = 3;
        }
        // The new radius applies to instances built later. Offsets are refilled because they
        // scale with the size.
        gaussWeights = new float[radius * 2 + 1];
        gaussOffsets = new float[radius * 2 + 1];
        // Offsets are redone for the new width and height; weights are redone as well, although a
        // resize changes neither sigma nor shaderRadius.
        initOffsets();
        initWeights();
    }

    public void setPercentage(float value){
        // sigma changes together with percentage, so the blur weights follow the same control.
        this.sigma = value;
        this.percentage = value;
        smoothnessFilter.setSmoothness(value);
        // Before init the location is not yet known; initPercentage uploads the stored value at
        // that point.
        if (lookupFilter.isInitialized()) {
            lookupFilter.setFloat(percentageLocation, value);
        }
        // Weight recomputation is queued on the group, so its uniform uploads run on the GL thread
        // at the next draw.
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                initWeights();
            }
        });
    }
}
